/*
 * Writes the AppContext holder into the presenter's package-private field, which the presenter
 * reads for strings and the session id.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import app.client.AppContext;

/**
 * Инъектор, внедряющий контекст приложения в презентер
 */
public final class ChangePasswordPresenterInjector {
    public static void injectContext(ChangePasswordPresenter presenter, AppContext contextHolder) {
        presenter.contextHolder = contextHolder;
    }
}
