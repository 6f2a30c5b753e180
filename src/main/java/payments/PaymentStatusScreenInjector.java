/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package payments;

import app.client.DocumentManager;

public final class PaymentStatusScreenInjector {

    public static void setDocumentManager(PaymentStatusScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
