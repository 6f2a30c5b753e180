package com.valritix.mbcphone.screen.exchangerate;

/**
 * Sets the presenter of an {@link ExchangeRatePresenterProvider}
 */
public final class ExchangeRateInjectionHelper {
    public static void injectPresenter(ExchangeRatePresenterProvider fragmentProvider, ExchangeRatePresenter presenter) {
        // Works on the package-private field, so callers must live in this package.
        fragmentProvider.presenter = presenter;
    }
}
