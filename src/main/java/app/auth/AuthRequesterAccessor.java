/*
 * Static hook that lets code outside the class assign an AuthRequester's package-private gateway.
 */
package app.auth;

import app.client.DocumentManager;

public final class AuthRequesterAccessor {

    public static void setGateway(AuthRequester requester, DocumentManager manager) {
        requester.gateway = manager;
    }
}
