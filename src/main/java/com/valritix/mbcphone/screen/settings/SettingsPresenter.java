package com.valritix.mbcphone.screen.settings;

import mvp.Presenter;

/**
 * Settings presenter and handler interface.
 */
public interface SettingsPresenter<V> extends Presenter<V> {

    /**
     * Processes the action button click on the toolbar.
     */
    void onMainActionClick();

    /**
     * Handles the "Logout" button click.
     */
    void onLogoutClick();

    /**
     * Handles process of opening push settings.
     */
    void onPushSettingsClick();

    /**
     * Handles process of opening My Devices screen.
     */
    void openMyDevices();

    /**
     * Handles display of authentication and signature settings.
     */
    void onAuthSignClick();

    void onDetach();
}
