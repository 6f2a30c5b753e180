/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package payments;

import app.client.DocumentManager;

public final class PaymentDetailsScreenInjector {

    public static void setDocumentManager(PaymentDetailsScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
