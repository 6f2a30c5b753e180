/*
 * Routes an actions dialog's outcome to a DocumentActionsHandler. The selected item must be a
 * DocAction, and its getAction() value goes to doAction; cancelling re-registers this callback
 * through DialogHelper.attachListener.
 */
package com.valritix.mbcphone.widget.forms;

import app.model.DocAction;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;

public final class DocumentActionsCallback implements ActionsDialog.ActionsDialogListener {

    public final DocumentActionsHandler actionsHandler;

    public DocumentActionsCallback(DocumentActionsHandler actionsHandler) {
        this.actionsHandler = actionsHandler;
    }

    @Override
    public final void onSelect(Object result) {
        actionsHandler.doAction(((DocAction) result).getAction());
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }
}
