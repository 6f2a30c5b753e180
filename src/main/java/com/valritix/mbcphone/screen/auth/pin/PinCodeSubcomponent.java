/*
 * Fragment-scoped component that injects dependencies into PinPresenterProvider.
 */
package com.valritix.mbcphone.screen.auth.pin;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface PinCodeSubcomponent {
    void inject(PinPresenterProvider presenterProvider);
}
