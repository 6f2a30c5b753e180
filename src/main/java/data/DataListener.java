package data;

import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;

/**
 * Told by a {@link DataStore} when the exchange rates it requested arrive or fail.
 */
public interface DataListener {

    void onRatesLoaded(ExchangeRatesDocumentResponse rates);

    void onLoadFailed(String errorMessage);
}
