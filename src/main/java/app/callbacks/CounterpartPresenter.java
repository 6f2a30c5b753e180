package app.callbacks;

import listeners.DocumentLoadListener;

/**
 * A fragment whose form controller takes the counterparty data (CounterpartDataTask).
 */
public interface CounterpartPresenter {

    DocumentLoadListener getCounterpartController();
}
