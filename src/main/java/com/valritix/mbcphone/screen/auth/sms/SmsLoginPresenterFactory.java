/*
 * Static factory that returns a new SmsLoginPresenter, with no injection, on each call.
 */
package com.valritix.mbcphone.screen.auth.sms;

import di.Factory;

public final class SmsLoginPresenterFactory implements Factory<SmsLoginPresenter> {
  public static SmsLoginPresenter providePresenter() {
    return new SmsLoginPresenter();
  }
}
