/*
 * create has the component fill presenter and then returns it, so each call yields a new
 * ExchangeRatePresenter.
 */
package com.valritix.mbcphone.screen.exchangerate;

import mvp.PresenterFactory;

public class ExchangeRatePresenterProvider implements PresenterFactory<ExchangeRatePresenter> {
    ExchangeRatePresenter presenter;

    @Override
    public ExchangeRatePresenter create() {
        ExchangeRateComponent.builder()
                .build()
                .inject(this);

        return presenter;
    }
}
