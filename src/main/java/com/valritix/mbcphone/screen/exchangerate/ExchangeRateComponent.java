/*
 * Creates the screen's presenter on each inject call: builder().build() returns a fresh component,
 * and inject hands a new ExchangeRatePresenter to the given provider through
 * ExchangeRateInjectionHelper. Nothing is cached, so every inject produces a distinct presenter.
 */
package com.valritix.mbcphone.screen.exchangerate;

/**
 * Component that creates the presenter and injects it into an {@link ExchangeRatePresenterProvider}.
 */
public final class ExchangeRateComponent implements ExchangeRateInjector {
    private ExchangeRateComponent() {
    }

    public static ExchangeRateComponentBuilder builder() {
        return new ExchangeRateComponentBuilder();
    }

    @Override
    public void inject(ExchangeRatePresenterProvider fragment) {
        injectPresenter(fragment);
    }

    /**
     * Returns the provider only for chaining; inject ignores the result.
     */
    private ExchangeRatePresenterProvider injectPresenter(ExchangeRatePresenterProvider fragment) {
        ExchangeRateInjectionHelper.injectPresenter(fragment, new ExchangeRatePresenter());
        return fragment;
    }

    public static final class ExchangeRateComponentBuilder {

        private ExchangeRateComponentBuilder() {
        }

        public ExchangeRateInjector build() {
            return new ExchangeRateComponent();
        }
    }
}
