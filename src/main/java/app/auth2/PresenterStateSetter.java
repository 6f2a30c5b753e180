/*
 * Static setter assigning LoginPresenter's package-private session field from outside the
 * instance.
 */
package app.auth2;

import app.client.AppContext;

public final class PresenterStateSetter {

    public static void setSession(LoginPresenter instance, AppContext session) {
        instance.session = session;
    }
}
