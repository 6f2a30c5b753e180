/*
 * Callbacks for the confirm, decline and dismiss outcomes of an action.
 */
package app.elbetor;

import android.os.Bundle;

public interface ActionHandler {
    void onConfirm(Bundle params);

    void onDecline(Bundle params);

    void onDismiss();
}
