/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package payments;

import app.client.DocumentManager;

public final class PaymentListScreenInjector {

    public static void setDocumentManager(PaymentListScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
