/*
 * requestRates sends an exchange-rates request through its own DocumentManager. The callback
 * parses the reply into ExchangeRatesDocumentResponse. On success it caches the result, clears
 * loading and tells the listener; on error it clears loading and passes on the error text. Only
 * startLoading sets loading, so a caller that wants isLoading to be true must call it before
 * requestRates.
 */
package data;

import app.client.DocumentManager;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentRequest;
import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;

/**
 * Requests the bank's exchange rates, keeps the last answer and tells its listener.
 */
public class DataStore {

    /**
     * Read when each callback runs; with no listener, a result is only cached.
     */
    public DataListener listener;

    private final DocumentManager documents = new DocumentManager();

    /**
     * Volatile so that a value written in a callback is visible to readers on other threads; an
     * error leaves the last good answer in place.
     */
    private volatile ExchangeRatesDocumentResponse cachedRates;

    private volatile boolean loading;

    public ExchangeRatesDocumentResponse getCachedRates() {
        return cachedRates;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
    }

    public void requestRates() {
        documents.sendDocument(new ExchangeRatesDocumentRequest(), new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String response) {
                try {
                    return DocumentUtils.stringToXml(response, ExchangeRatesDocumentResponse.class);
                } catch (Exception e) {
                    // A reply that cannot be parsed yields null instead of an exception.
                    return null;
                }
            }

            @Override
            public void onError(DocumentError error) {
                loading = false;
                if (listener != null) {
                    // The listener gets null when either the error or its message is missing.
                    listener.onLoadFailed(error != null && error.message != null ? error.message.text : null);
                }
            }

            @Override
            public void onSuccess(BaseDocument savedDoc) {
                // The cast relies on savedDoc being the ExchangeRatesDocumentResponse that
                // parseDocument produced.
                cachedRates = (ExchangeRatesDocumentResponse) savedDoc;
                loading = false;
                if (listener != null) {
                    listener.onRatesLoaded(cachedRates);
                }
            }
        });
    }
}
