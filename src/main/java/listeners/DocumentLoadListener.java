package listeners;

import android.os.Bundle;

import callbacks.FormController;

/**
 * An edit form that loads its document, its dictionaries and the counterparty's data.
 */
public interface DocumentLoadListener extends FormController {

    void onLoadDictionariesDone(Bundle args);

    void onLoadDictionariesFailed(Bundle args);

    void onCounterpartDataRequestDone(Bundle args);

    void requestCounterpartData(String value);

    void requestDocumentNumber();
}
