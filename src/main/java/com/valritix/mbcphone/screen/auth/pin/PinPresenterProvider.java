/*
 * Each get call builds a PIN component from a new PinModule, injects this provider, and returns
 * the injected presenter.
 */
package com.valritix.mbcphone.screen.auth.pin;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class PinPresenterProvider implements PresenterFactory<PinPresenter> {

    PinPresenter presenter;

    @Override
    public PinPresenter get() {
        MBSClient.getAppComponent().pinComponent(new PinModule()).inject(this);
        return presenter;
    }
}
