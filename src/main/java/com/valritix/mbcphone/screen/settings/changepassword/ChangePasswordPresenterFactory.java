package com.valritix.mbcphone.screen.settings.changepassword;

import l9.a_2;

/**
 * Фабрика, создающая презентер экрана смены пароля
 */
public final class ChangePasswordPresenterFactory implements a_2 {
    /**
     * Returns a new presenter on each call. contextHolder is not set here and must be injected
     * separately.
     */
    public static ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter();
    }
}
