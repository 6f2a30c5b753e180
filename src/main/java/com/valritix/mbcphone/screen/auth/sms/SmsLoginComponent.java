/*
 * Fragment-scoped injector that fills the presenter field of SmsLoginPresenterProvider.
 */
package com.valritix.mbcphone.screen.auth.sms;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface SmsLoginComponent {

    void inject(SmsLoginPresenterProvider provider);
}
