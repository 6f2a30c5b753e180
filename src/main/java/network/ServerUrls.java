package network;

import app.client.CookieStore;

/**
 * The address the documents are posted to: the chosen server followed by the bank path that the
 * server's config.xml gave.
 */
public final class ServerUrls {

    private ServerUrls() {
    }

    public static String getUrl(CookieStore store) {
        String bankUrl = store.getBankUrl();
        return store.getServerUrl() + (bankUrl != null ? bankUrl : "");
    }
}
