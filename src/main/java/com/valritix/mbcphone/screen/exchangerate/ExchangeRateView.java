/*
 * Callbacks the presenter uses to drive the screen: showing rates or an empty list, toggling the
 * loading indicator and toggling the no-rates message.
 */
package com.valritix.mbcphone.screen.exchangerate;

import com.valritix.mbcphone.screen.model.docs.ExchangeRatesDocumentResponse;

/**
 * Dispatches the presentation of exchange rates
 */
public interface ExchangeRateView {
    void showNoRatesMessage();
    void hideNoRatesMessage();
    void showLoading();
    void showRates(ExchangeRatesDocumentResponse docs);
    void hideLoading();
}
