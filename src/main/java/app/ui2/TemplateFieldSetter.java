/*
 * Assigns the given AppContext to a DocumentErrorHandler's appContext field.
 */
package app.ui2;

import app.client.AppContext;

public final class TemplateFieldSetter {
    public static void setField(DocumentErrorHandler task, AppContext appContext) {
        task.appContext = appContext;
    }
}
