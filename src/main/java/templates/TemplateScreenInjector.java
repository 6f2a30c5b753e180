/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package templates;

import app.client.DocumentManager;

public final class TemplateScreenInjector {

    public static void setDocumentManager(TemplateScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
