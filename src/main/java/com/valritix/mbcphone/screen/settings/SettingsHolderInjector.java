package com.valritix.mbcphone.screen.settings;

import app.client.AppContext;

/**
 * Injects the dependencies of {@link SettingsPresenterImpl}.
 */
public final class SettingsHolderInjector {

    /**
     * Writes the field directly, so holder must stay visible to this class in the same package.
     */
    public static void injectHolder(SettingsPresenterImpl presenter, AppContext holder) {
        presenter.holder = holder;
    }
}
