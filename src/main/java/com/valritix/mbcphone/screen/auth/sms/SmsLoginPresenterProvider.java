/*
 * Supplies the SMS login presenter by injecting itself through a new SMS component from the app
 * component, then returning the injected field.
 */
package com.valritix.mbcphone.screen.auth.sms;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class SmsLoginPresenterProvider implements PresenterFactory<SmsLoginPresenter> {

    //region Dependencies
    SmsLoginPresenter presenter;
    //endregion

    @Override
    public SmsLoginPresenter get() {
        MBSClient.getAppComponent().smsAuthComponent(new SmsLoginModule()).inject(this);
        return presenter;
    }
}
