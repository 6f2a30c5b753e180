package com.valritix.mbcphone.screen.settings;

/**
 * Settings view interface.
 */
public interface SettingsView {

    /**
     * Displays the activity to configure authentication and signature parameters.
     */
    void showSecuritySettings();

    /**
     * Displays the activity to configure push notifications parameters.
     */
    void showPushSettings();

    /**
     * Show "My devices" screen.
     */
    void showMyDevices();

    /**
     * Opens the "About app" screen.
     */
    void showAboutApp();

    /**
     * Sets the "My devices" count.
     */
    void setMyDevicesCount(String deviceCount);

    /**
     * Performs logout.
     */
    void logout();

    /**
     * Sets Push settings visibility.
     *
     * @param visible if true, then shows.
     */
    void setPushSettingsVisible(boolean visible);
}
