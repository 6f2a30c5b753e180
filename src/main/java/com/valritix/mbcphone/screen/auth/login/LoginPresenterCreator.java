/*
 * Factory returning a new, not yet injected LoginPresenter per call.
 */
package com.valritix.mbcphone.screen.auth.login;

import di.Factory;

public final class LoginPresenterCreator implements Factory {

  public static LoginPresenter providePresenter() {
    return new LoginPresenter();
  }
}
