/*
 * Static setter filling a LoginPresenterLoader's package-private presenter field.
 */
package com.valritix.mbcphone.screen.auth.login;

public final class LoginPresenterLoaderInjector {
  public static void setPresenter(LoginPresenterLoader instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
