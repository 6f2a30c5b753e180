/*
 * Sets the presenter's package-private session, which setCodeType needs before it reads string
 * resources.
 */
package com.valritix.mbcphone.screen.auth.sms;

import app.client.AppContext;

public final class SmsLoginPresenterMembersInjector {
  public static void injectSession(SmsLoginPresenter instance, AppContext session) {
    instance.session = session;
  }
}
