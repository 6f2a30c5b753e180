/*
 * Static setters that assign the four package-private collaborators of PinPresenter: the app
 * context, cookie store, HTTP client and PIN preferences. Each must be set before attachView or
 * any navigation call, because those methods use them without null checks.
 */
package com.valritix.mbcphone.screen.auth.pin;

import okhttp3.OkHttpClient;

import app.client.AppContext;
import app.client.CookieStore;
import app.client.PinPrefs;

public final class PinPresenterInjector {

    public static void setAuthContext(PinPresenter pinPresenter, AppContext appContext) {
        pinPresenter.authContext = appContext;
    }

    public static void setCookieStore(PinPresenter pinPresenter, CookieStore store) {
        pinPresenter.cookieStore = store;
    }

    public static void setHttpClient(PinPresenter pinPresenter, OkHttpClient client) {
        pinPresenter.httpClient = client;
    }

    public static void setPinStorage(PinPresenter pinPresenter, PinPrefs prefs) {
        pinPresenter.pinStorage = prefs;
    }
}
