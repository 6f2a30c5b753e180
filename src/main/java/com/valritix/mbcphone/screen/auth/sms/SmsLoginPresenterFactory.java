package com.valritix.mbcphone.screen.auth.sms;

import inject.ProviderFactory;

/**
 * Creates a bare presenter. Session must be injected separately before setCodeType is called.
 */
public final class SmsLoginPresenterFactory implements ProviderFactory {
  public static SmsLoginPresenter providePresenter() {
    return new SmsLoginPresenter();
  }
}
