/*
 * Dagger subcomponent, scoped per fragment, that fills the presenter field of
 * ChangePasswordPresenterProvider each time the provider builds one.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import com.valritix.mbcphone.screen.FragmentScoped;

import dagger.Subcomponent;

/**
 * Компонент для внедрения презентера в провайдер
 */
@FragmentScoped
@Subcomponent(
        modules = { ChangePasswordModule.class }
)
public interface ChangePasswordComponent {
    void inject(ChangePasswordPresenterProvider providerFrame);
}
