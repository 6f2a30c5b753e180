/*
 * Component that fills a SettingsPresenterProvider's presenter field for the settings screen.
 */
package com.valritix.mbcphone.screen.settings;

import com.valritix.mbcphone.screen.FragmentScoped;

/**
 * Settings dependency injection component.
 */
@FragmentScoped
public interface SettingsComponent {

    void inject(SettingsPresenterProvider presenterProvider);
}
