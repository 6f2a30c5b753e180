/*
 * Static hook that lets code outside the class assign the package-private gateway of an
 * AccessChecker.
 */
package app.auth;

import app.client.DocumentManager;

public final class AccessCheckerAccessor {

    public static void setGateway(AccessChecker accessChecker, DocumentManager manager) {
        accessChecker.gateway = manager;
    }
}
