/*
 * Sets the cookie store and OkHttp client of an ApiClient by writing its fields directly,
 * replacing whatever each held.
 */
package com.valritix.mbcphone.toolset;

import app.client.CookieStore;
import okhttp3.OkHttpClient;

public final class ApiClientConfigurer {
    public static void setTransport(ApiClient client, CookieStore transport) {
        client.cookieStore = transport;
    }

    public static void setHttpClient(ApiClient client, OkHttpClient httpClient) {
        client.httpClient = httpClient;
    }
}
