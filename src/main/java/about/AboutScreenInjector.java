/*
 * Stores the given DocumentManager in the screen's public documentManager field.
 */
package about;

import app.client.DocumentManager;

public final class AboutScreenInjector {

    public static void setDocumentManager(AboutScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
