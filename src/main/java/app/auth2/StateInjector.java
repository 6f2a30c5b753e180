package app.auth2;

import app.client.AppContext;
import app.client.CookieStore;
import app.client.LoginPrefs;
import app.client.PinPrefs;

import okhttp3.OkHttpClient;

public final class StateInjector {

    /**
     * Field setters used for injection. The names differ from the fields: setPrefs sets deviceInfo
     * and setConfig sets sessionStore.
     */
    public static void setSession(SignInPresenter t, AppContext c) {
        t.context = c;
    }

    public static void setPrefs(SignInPresenter t, CookieStore p) {
        t.deviceInfo = p;
    }

    public static void setConfig(SignInPresenter t, LoginPrefs c) {
        t.sessionStore = c;
    }

    public static void setHttpClient(SignInPresenter t, OkHttpClient h) {
        t.httpClient = h;
    }

    public static void setRegistry(SignInPresenter t, PinPrefs l) {
        t.pinStore = l;
    }

}
