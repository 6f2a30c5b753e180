/*
 * Static setters that fill LoginPresenter's package-private dependency fields one at a time; the
 * presenter reads serverStorage, settingsStorage, sessionHolder and httpClient without null
 * checks, so all four must be set before it is used.
 */
package com.valritix.mbcphone.screen.auth.login;

import okhttp3.OkHttpClient;

import app.client.AppContext;
import app.client.CookieStore;
import app.client.PinPrefs;

public final class LoginPresenterInjector {
  public static void setSessionHolder(LoginPresenter instance, AppContext sessionHolder) {
    instance.sessionHolder = sessionHolder;
  }

  public static void setServerStorage(LoginPresenter instance, CookieStore serverStorage) {
    instance.serverStorage = serverStorage;
  }

  public static void setHttpClient(LoginPresenter instance, OkHttpClient httpClient) {
    instance.httpClient = httpClient;
  }

  public static void setSettingsStorage(LoginPresenter instance, PinPrefs settingsStorage) {
    instance.settingsStorage = settingsStorage;
  }
}
