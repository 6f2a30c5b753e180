/*
 * Stores the DocumentManager in the screen's public field, replacing any earlier value.
 */
package confirm;

import app.client.DocumentManager;

public final class PaymentConfirmScreenInjector {

    public static void setDocumentManager(PaymentConfirmScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
