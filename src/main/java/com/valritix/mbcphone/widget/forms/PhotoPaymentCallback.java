/*
 * Relays an actions dialog's outcome to a PhotoPaymentActionsHandler. The selected item is cast to
 * String and passed, together with the handler, to the static runDialogAction; a cancel is handed
 * to DialogHelper.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;

public final class PhotoPaymentCallback implements ActionsDialog.ActionsDialogListener {

    public final PhotoPaymentActionsHandler actionsHandler;

    public PhotoPaymentCallback(PhotoPaymentActionsHandler actionsHandler) {
        this.actionsHandler = actionsHandler;
    }

    @Override
    public final void onSelect(Object result) {
        // A selection that is not a String throws ClassCastException before the handler is
        // reached.
        PhotoPaymentActionsHandler.runDialogAction(actionsHandler, (String) result);
    }

    @Override
    public void onCancel() {
        // Hands this callback back to DialogHelper when the dialog is cancelled.
        DialogHelper.attachListener(this);
    }
}
