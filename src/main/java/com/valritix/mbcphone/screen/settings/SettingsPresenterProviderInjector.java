/*
 * Puts the presenter into the provider's package-visible field, which createPresenter returns
 * after injection.
 */
package com.valritix.mbcphone.screen.settings;

/**
 * Injects the dependencies of {@link SettingsPresenterProvider}.
 */
public final class SettingsPresenterProviderInjector {

    public static void injectPresenter(SettingsPresenterProvider presenterProvider, SettingsPresenterImpl presenter) {
        presenterProvider.presenter = presenter;
    }
}
