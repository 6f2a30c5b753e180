package app.callbacks;

import listeners.DictionariesLoadListener;

/**
 * A screen whose form waits for dictionaries; DictionariesLoadTask reports the load to it.
 */
public interface DictionariesPresenter {
    DictionariesLoadListener getDictionariesController();
}
