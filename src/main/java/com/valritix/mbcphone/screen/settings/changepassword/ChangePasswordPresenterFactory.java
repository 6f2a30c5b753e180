/*
 * Presenter factory whose static method constructs a new ChangePasswordPresenter, which in turn
 * creates its own interactor.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import di.Factory;

/**
 * Фабрика, создающая презентер экрана смены пароля
 */
public final class ChangePasswordPresenterFactory implements Factory<ChangePasswordPresenter> {
    public static ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter();
    }
}
