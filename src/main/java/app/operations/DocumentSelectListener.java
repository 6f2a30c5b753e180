/*
 * Reacts to the statement line sheet's choices. The payment, bill and act actions open a form
 * activity whose extras carry an action id, a document type and the StatementDoc itself. The
 * receipt action first shows an ActionsDialog of print formats, and the chosen format comes back
 * through onFormatChosen to exportStatement. exportStatement starts an export worker and tags the
 * fragment's root view so that an SbpOperationPresenter handles the result.
 */
package app.operations;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.account.DocumentActions;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.bottomsheet.StatementDocBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.StatementDoc;

/**
 * Actions of the statement line sheet: new payments, bills and acts made from the line, and its
 * receipt exported in a chosen format and offered to share.
 */
public class DocumentSelectListener implements StatementDocBottomFragment.StatementDocListener {

    /**
     * Supplies the Context, the Activity and the root view; each action silently does nothing
     * while the fragment has no Context or Activity.
     */
    private final BaseFragment fragment;

    public DocumentSelectListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static entry point used by StatementExportListener once a format is picked.
     */
    public static void onFormatChosen(DocumentSelectListener presenter, StatementDoc statement, String format) {
        presenter.exportStatement(statement, format);
    }

    private void openForm(Class<?> activityClass, String actionId, String documentType, StatementDoc statement) {
        if (fragment.getContext() == null) {
            return;
        }
        // The same three extras are set for every action, and only their values differ.
        Intent intent = new Intent(fragment.getContext(), activityClass);
        intent.putExtra("ActionID", actionId);
        intent.putExtra("DocumentType", documentType);
        intent.putExtra("StatementDoc", statement);
        fragment.getContext().startActivity(intent);
    }

    private void exportStatement(StatementDoc statement, String format) {
        if (fragment.getActivity() == null) {
            return;
        }
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());

        Bundle properties = new Bundle();
        properties.putString("OperationID", statement.getIdentifier());
        // Keys from the format bundle overwrite any matching earlier key, and the ActionID and
        // ExportType put after it override any such keys the format bundle carries.
        properties.putAll(DocumentActions.buildFormatBundle(format));
        properties.putString("ActionID", "DOWNLOAD");
        properties.putString("ExportType", "StatementDocument");

        // The tag is the export worker's class name plus the export type, and the same string is
        // both set on the view and passed to startWorker.
        String tag = "com.valritix.mbcphone.threads.worker.ExportDataWorker" + "." + "StatementDocument";
        fragment.getRootView().setTag(tag);
        // The file comes back as an SBP operation's receipt does: its presenter shares it.
        fragment.getRootView().setTag(R.id.PresenterObjectTag, new SbpOperationPresenter(fragment));
        MBSClient.getInstance().getForegroundState().startWorker(fragment, tag,
                MBSClient.getInstance().getForegroundState().getClientProfile(), 80, properties);
    }

    @Override
    public void onCreateTemplate(StatementDoc statementDoc) {
        // Sends the same action and type as onRepeatPayment, so the form receives identical extras
        // for both.
        openForm(PaymentFormActivity.class, "REPEAT_PAYMENT", "PaymentOrder", statementDoc);
    }

    @Override
    public void onBackPayment(StatementDoc statementDoc) {
        openForm(PaymentFormActivity.class, "BACK_PAYMENT", "PaymentOrder", statementDoc);
    }

    @Override
    public void onRepeatPayment(StatementDoc statementDoc) {
        openForm(PaymentFormActivity.class, "REPEAT_PAYMENT", "PaymentOrder", statementDoc);
    }

    @Override
    public void onSendReceipt(StatementDoc statementDoc) {
        if (fragment.getContext() == null) {
            return;
        }
        // Nothing opens directly from here; export waits until a format is picked in this dialog.
        ActionsDialog dialog = new ActionsDialog(fragment.getContext(), DocumentActions.getPrintFormats());
        dialog.setListener(new StatementExportListener(this, statementDoc));
        dialog.show();
    }

    @Override
    public void onCreateAct(StatementDoc statementDoc) {
        // Acts and bills both open InvoiceFormActivity with "NEW" and differ only in the document
        // type.
        openForm(InvoiceFormActivity.class, "NEW", "ActWorkComplete", statementDoc);
    }

    @Override
    public void onCreateBill(StatementDoc statementDoc) {
        openForm(InvoiceFormActivity.class, "NEW", "OutgoingInvoice", statementDoc);
    }
}
