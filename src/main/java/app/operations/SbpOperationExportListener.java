/*
 * Connects the export-format ActionsDialog to SbpOperationPresenter: a chosen format is cast to
 * String and passed with the stored operation to the presenter's export, while cancelling hands
 * this listener to DialogHelper.attachListener.
 */
package app.operations;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;
import com.valritix.mbcphone.structures.SbpOperation;

public final class SbpOperationExportListener implements ActionsDialog.ActionsDialogListener {
    public final SbpOperation operation;
    public final SbpOperationPresenter presenter;

    public SbpOperationExportListener(SbpOperationPresenter presenter, SbpOperation operation) {
        this.presenter = presenter;
        this.operation = operation;
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }

    @Override
    public final void onSelect(Object format) {
        SbpOperationPresenter.onFormatChosen(presenter, operation, (String) format);
    }
}
