/*
 * Assigns the presenter directly to the provider's package-private field that createPresenter
 * later returns.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

/**
 * Инъектор, внедряющий презентер в провайдер
 */
public final class ChangePasswordProviderInjector {

    public static void injectPresenter(ChangePasswordPresenterProvider provider, ChangePasswordPresenter presenter) {

        provider.presenter = presenter; }
}
