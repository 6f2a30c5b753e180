/*
 * Sets a LogoffController's appContext field to the given AppContext.
 */
package app.ui2;

import app.client.AppContext;

public final class FieldAssigner {
    public static void setSource(LogoffController logoffController, AppContext appContext) {
        logoffController.appContext = appContext;
    }
}
