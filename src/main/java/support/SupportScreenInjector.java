/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package support;

import app.client.DocumentManager;

public final class SupportScreenInjector {

    public static void setDocumentManager(SupportScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
