/*
 * Relays ActionsDialog callbacks to its ActionScenarioDialog: a selection is cast to DocAction and
 * dispatched, and a cancel hands this listener to DialogHelper.attachListener.
 */
package app.elbetor.actions;

import app.model.DocAction;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;

public final class DialogResultListener implements ActionsDialog.ActionsDialogListener {
    public final ActionScenarioDialog owner;

    public DialogResultListener(ActionScenarioDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }

    @Override
    public final void onSelect(Object data) {
        ActionScenarioDialog.dispatchResult(owner, (DocAction) data);
    }
}
