/*
 * Presenter factory used by the fragment: each createPresenter call builds a fresh subcomponent
 * from the app component, lets it inject the presenter field and returns that field.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import com.valritix.mbcphone.application.MBSClient;

import javax.inject.Inject;

import mvp.PresenterFactory;

/**
 * Фабрика презентера экрана смены пароля
 */
public class ChangePasswordPresenterProvider implements PresenterFactory<ChangePasswordPresenter> {

    @Inject
    ChangePasswordPresenter presenter;

    @Override
    public ChangePasswordPresenter createPresenter() {

        ChangePasswordComponent changePasswordComponent = MBSClient.getAppComponent()
                .changePasswordComponent(new ChangePasswordModule());
        changePasswordComponent.inject(this);

        return presenter;
    }
}
