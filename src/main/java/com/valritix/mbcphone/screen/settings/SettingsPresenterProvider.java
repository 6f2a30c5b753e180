/*
 * createPresenter builds a settings component from the app component and a new SettingsModule. It
 * has that component inject this provider's presenter field and returns the field.
 */
package com.valritix.mbcphone.screen.settings;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

/**
 * Settings presenter factory model.
 */
public class SettingsPresenterProvider implements PresenterFactory<SettingsPresenterImpl> {

    SettingsPresenterImpl presenter;

    @Override
    public SettingsPresenterImpl createPresenter() {
        MBSClient.getAppComponent().settingsComponent(new SettingsModule()).inject(this);
        return presenter;
    }
}
