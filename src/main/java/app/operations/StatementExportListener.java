/*
 * Relays the format picked in an ActionsDialog, cast to String, with the held statement to the
 * static DocumentSelectListener.onFormatChosen; on cancel it hands itself to
 * DialogHelper.attachListener.
 */
package app.operations;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;
import com.valritix.mbcphone.structures.StatementDoc;

public final class StatementExportListener implements ActionsDialog.ActionsDialogListener {
    public final StatementDoc statement;
    public final DocumentSelectListener presenter;

    public StatementExportListener(DocumentSelectListener presenter, StatementDoc statement) {
        this.presenter = presenter;
        this.statement = statement;
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }

    @Override
    public final void onSelect(Object format) {
        DocumentSelectListener.onFormatChosen(presenter, this.statement, (String) format);
    }
}
