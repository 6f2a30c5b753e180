/*
 * Static setters that injection uses to fill SignInPresenter's package-private dependencies:
 * context, cookie store, login prefs, HTTP client and PIN prefs. Each assigns one field directly,
 * so a later call replaces the earlier value.
 */
package app.auth2;

import app.client.AppContext;
import app.client.CookieStore;
import app.client.LoginPrefs;
import app.client.PinPrefs;

import okhttp3.OkHttpClient;

public final class StateInjector {

    /**
     * Field setters used for injection. The names differ from the fields: setPrefs sets cookieStore
     * and setConfig sets sessionStore.
     */
    public static void setSession(SignInPresenter presenter, AppContext context) {
        presenter.context = context;
    }

    public static void setPrefs(SignInPresenter presenter, CookieStore cookieStore) {
        presenter.cookieStore = cookieStore;
    }

    public static void setConfig(SignInPresenter presenter, LoginPrefs sessionStore) {
        presenter.sessionStore = sessionStore;
    }

    public static void setHttpClient(SignInPresenter presenter, OkHttpClient httpClient) {
        presenter.httpClient = httpClient;
    }

    /**
     * setRegistry and setSession also differ from their fields, which are pinStore and context.
     */
    public static void setRegistry(SignInPresenter presenter, PinPrefs pinStore) {
        presenter.pinStore = pinStore;
    }

}
