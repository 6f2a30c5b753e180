/*
 * Static hook that lets code outside the class assign an AccessManager's package-private
 * environment.
 */
package app.auth;

import app.client.AppContext;

public final class AccessManagerAccessor {

    public static void setEnvironment(AccessManager manager, AppContext environment) {
        manager.environment = environment;
    }
}
