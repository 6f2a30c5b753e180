/*
 * Injection component scoped by @FragmentScoped; its inject fills the presenter field of
 * MyDevicesPresenterFactory.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface MyDevicesFragmentComponent {
    void inject(MyDevicesPresenterFactory presenterFactory);
}
