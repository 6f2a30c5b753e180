package com.valritix.mbcphone.screen.exchangerate;

import com.valritix.mbcphone.screen.FragmentScoped;

/**
 * The injector for an {@link ExchangeRatePresenterProvider}
 */
@FragmentScoped
public interface ExchangeRateInjector {
    /**
     * Sets the presenter field of the given provider.
     */
    void inject(ExchangeRatePresenterProvider fragmentProvider);
}
