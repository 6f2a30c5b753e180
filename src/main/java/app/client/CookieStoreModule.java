/*
 * Creates a new CookieStore from the given Context on every call.
 */
package app.client;

import android.content.Context;

public class CookieStoreModule {

    public CookieStore provideCookieStore(Context context) {
        return new CookieStore(context);
    }
}
