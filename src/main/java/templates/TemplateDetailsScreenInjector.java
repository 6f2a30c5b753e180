/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package templates;

import app.client.DocumentManager;

public final class TemplateDetailsScreenInjector {

    public static void setDocumentManager(TemplateDetailsScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
