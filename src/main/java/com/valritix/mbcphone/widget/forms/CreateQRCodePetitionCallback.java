/*
 * Forwards an actions dialog's outcome to a CreateQRCodePetitionActionsHandler. A selection is
 * cast to String and passed with the handler to the static selectForwardFormat, and a cancel
 * re-registers this callback through DialogHelper.attachListener.
 */
package com.valritix.mbcphone.widget.forms;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;

public final class CreateQRCodePetitionCallback implements ActionsDialog.ActionsDialogListener {

    public final CreateQRCodePetitionActionsHandler actionsHandler;

    public CreateQRCodePetitionCallback(CreateQRCodePetitionActionsHandler actionsHandler) {
        this.actionsHandler = actionsHandler;
    }

    @Override
    public final void onSelect(Object result) {
        // A selection that is not a String throws ClassCastException here.
        CreateQRCodePetitionActionsHandler.selectForwardFormat(actionsHandler, (String) result);
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }
}
