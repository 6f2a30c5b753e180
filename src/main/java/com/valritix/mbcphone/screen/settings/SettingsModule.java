package com.valritix.mbcphone.screen.settings;

/**
 * Settings module for presenter dependency injection.
 */
public class SettingsModule {

}
