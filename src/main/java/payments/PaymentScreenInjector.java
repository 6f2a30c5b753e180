/*
 * Hands the screen its DocumentManager by assigning the public field.
 */
package payments;

import app.client.DocumentManager;

public final class PaymentScreenInjector {

    public static void setDocumentManager(PaymentScreen screen, DocumentManager documentManager) {
        screen.documentManager = documentManager;
    }
}
