/*
 * Static hook that lets code outside the class assign a PinCodeManager's package-private gateway.
 */
package app.auth;

import app.client.DocumentManager;

public final class PinCodeManagerAccessor {

    public static void setGateway(PinCodeManager manager, DocumentManager gateway) {
        manager.gateway = gateway;
    }
}
