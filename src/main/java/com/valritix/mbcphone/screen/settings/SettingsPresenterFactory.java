/*
 * create() returns a new SettingsPresenterImpl on each call and does not set its holder field.
 */
package com.valritix.mbcphone.screen.settings;

import di.Factory;

/**
 * Settings presenter injected constructor factory.
 */
public final class SettingsPresenterFactory implements Factory {

    public static SettingsPresenterImpl create() {
        return new SettingsPresenterImpl();
    }
}
