/*
 * Carries out the two actions of an SBP operation's bottom sheet: sending a receipt and creating a
 * refund. A receipt goes through a format dialog, whose SbpOperationExportListener calls back into
 * onFormatChosen, then an export worker started via the client's foreground state; the downloaded
 * file is offered through a share chooser. A refund opens the SystemFastPayBack document screen
 * with the operation attached. The progress dialog shown before the worker starts is dismissed by
 * the worker and download callbacks.
 */
package app.operations;

import app.account.DocumentActions;
import app.util.DialogUtils;
import app.util.FileUtils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpOperationBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.widget.forms.IExportPresenter;

import java.io.File;

import listeners.ConfirmDialogResultListener;
import callbacks.DictionaryDataSaver;

public class SbpOperationPresenter implements SbpOperationBottomFragment.OperationActionListener, ConfirmDialogResultListener, IExportPresenter, DictionaryDataSaver {

    private final BaseFragment fragment;
    /**
     * Client profile captured at construction and handed to the export worker.
     */
    private final ClientProfile dataManager;

    public SbpOperationPresenter(BaseFragment fragment) {
        this.fragment = fragment;

        this.dataManager = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * Static entry for SbpOperationExportListener, which reaches the private exportOperation
     * through it.
     */
    public static void onFormatChosen(SbpOperationPresenter presenter, SbpOperation operation, String format) {
        presenter.exportOperation(operation, format);
    }

    private void startFastPayBack(SbpOperation operation) {
        if (fragment.getContext() == null) {
            return;
        }
        // The activity class is looked up by document type, and the screen gets ActionID "NEW" and
        // the operation under "StatementDoc".
        Intent intent = new Intent(fragment.getContext(), DocumentActions.getActivityClass("SystemFastPayBack"));
        intent.putExtra("ActionID", "NEW");
        intent.putExtra("DocumentType", "SystemFastPayBack");
        intent.putExtra("StatementDoc", operation);
        fragment.getContext().startActivity(intent);
    }

    private void startExportWorker(String pushId, String format) {

        // Without a context nothing is shown and no worker starts, so a detached fragment silently
        // drops the export.
        if (fragment.getContext() == null) {
            return;
        }

        String exportType = "SbpOperation";

        DialogUtils.showDefaultConfirmDialog((androidx.appcompat.app.AppCompatActivity) fragment.getActivity());

        Bundle properties = new Bundle();
        properties.putString("OperationID", pushId);
        // Format keys are merged after OperationID and before ActionID and ExportType, so these
        // two fixed keys override any format key of the same name.
        properties.putAll(DocumentActions.buildFormatBundle(format));
        properties.putString("ActionID", "DOWNLOAD");
        properties.putString("ExportType", exportType);

        // The tag depends only on the export type, e.g. ...ExportDataWorker.SbpOperation, so every
        // SBP export shares one tag; it and the presenter are set on the root view before the
        // worker starts with code 80.
        String tag = "com.valritix.mbcphone.threads.worker.ExportDataWorker" + "." + exportType;
        fragment.getRootView().setTag(tag);
        fragment.getRootView().setTag(R.id.PresenterObjectTag, this);
        MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, dataManager, 80, properties);
    }

    private void exportOperation(SbpOperation operation, String format) {
        startExportWorker(operation.getOperationId(), format);
    }

    private void showFormatDialog(SbpOperation operation) {
        if (fragment.getContext() == null) {
            return;
        }

        // Lists the print formats; the listener keeps the operation so the choice can be matched
        // to it later.
        ActionsDialog dialog = new ActionsDialog(fragment.getContext(), DocumentActions.getPrintFormats());
        dialog.setListener(new SbpOperationExportListener(this, operation));
        dialog.show();
    }

    ///
    /// Implement OperationActionListener
    ///

    @Override
    public void onSendReceipt(SbpOperation operation) {
        showFormatDialog(operation);
    }

    @Override
    public void onCreateRefund(SbpOperation operation) {
        startFastPayBack(operation);
    }

    ///
    /// Implement IExportPresenter
    ///

    @Override
    public void onExportDone() {
    }

    @Override
    public void onExportFailed() {
    }

    @Override
    public void onFileDownloadFailed() {
        if (fragment.getActivity() != null) {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
        }
    }

    /**
     * Closes the progress dialog and opens a share chooser for the file; when the fragment is
     * detached the file is not shared.
     */
    @Override
    public void onFileDownloaded(File file) {

        if (fragment.getActivity() != null) {
            DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
            Intent intent = FileUtils.createShareIntent(fragment.getActivity(), file, true);
            fragment.getActivity().startActivity(Intent.createChooser(intent, fragment.getString(R.string.title_share_via)));
        }

    }

    ///
    /// Implement DictionaryDataSaver
    ///

    @Override
    public void onRequestDone(Bundle workerParams, Object result) {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
    }

    @Override
    public void onRequestFailed(Bundle workerParams, String statusDescription, String errorMessage) {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
    }

    @Override
    public void onConfirmDialogResult(Bundle paramProperties, boolean result) {
    }

}
