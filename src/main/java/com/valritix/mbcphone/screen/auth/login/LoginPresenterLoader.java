/*
 * Produces the login presenter by running field injection on itself.
 */
package com.valritix.mbcphone.screen.auth.login;

import com.valritix.mbcphone.application.MBSClient;

import mvp.PresenterFactory;

public class LoginPresenterLoader implements PresenterFactory<LoginPresenter> {

  LoginPresenter presenter;

  @Override
  public LoginPresenter create() {
    // The presenter field stays null until inject runs; each call builds a fresh login component.
    MBSClient.getAppComponent()
        .loginComponent(new LoginModule())
        .inject(this);
    return presenter;
  }
}
