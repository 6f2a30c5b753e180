/*
 * Scoped injector that fills a LoginPresenterLoader's injected fields.
 */
package com.valritix.mbcphone.screen.auth.login;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface LoginComponent {
  void inject(LoginPresenterLoader loader);
}
