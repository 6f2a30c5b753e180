/*
 * Static setters that fill AppConfigLoader's package-private session, prefs and HTTP client fields
 * from outside the instance during injection.
 */
package app.auth2;

import app.client.AppContext;
import app.client.CookieStore;

import okhttp3.OkHttpClient;

public final class LoaderDependencySetter {

    public static void setSession(AppConfigLoader instance, AppContext session) {
        instance.session = session;
    }

    public static void setPrefs(AppConfigLoader instance, CookieStore prefs) {
        instance.prefs = prefs;
    }

    public static void setHttpClient(AppConfigLoader instance, OkHttpClient httpClient) {
        instance.httpClient = httpClient;
    }
}
