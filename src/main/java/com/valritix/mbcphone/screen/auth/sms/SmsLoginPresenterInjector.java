/*
 * Puts a presenter into the provider's package-private field, which get() then returns.
 */
package com.valritix.mbcphone.screen.auth.sms;

public final class SmsLoginPresenterInjector {
  public static void injectPresenter(SmsLoginPresenterProvider instance,
      SmsLoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
