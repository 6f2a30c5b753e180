/*
 * Drives the petition card: init reads the record id and mode from the fragment arguments and
 * restores a saved document, and draw either shows it or shows progress and starts a worker to
 * load it. The load callbacks hide the progress, then draw or dismiss the sheet. Drawing builds
 * one AmountFormatter on the first pass and reuses it, handing it the document and the handler's
 * action list. setContext must run before init, since init casts the context to a Fragment.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.widget.preview.AmountFormatter;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import app.contract.DataReceiverHolder;

/**
 * View card controller of an SBP QR-code petition, or of its issued code when the sheet is opened
 * with IS_QR_CODE_MODE.
 */
public class CreateQRCodePetitionViewFormController implements IDocumentFormController, ActionClickListener {

    private CreateQRCodePetition document;
    private DataReceiverHolder context;
    private ClientProfile bankData;
    private String bankRecordId;
    private boolean qrCodeMode;
    private CreateQRCodePetitionActionsHandler actionsHandler;
    private AmountFormatter viewDrawer;
    /**
     * Elapsed realtime of the last accepted action tap; 0 lets the first tap through.
     */
    private long actionsLastClickTime = 0;

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    @Override
    public void init(Bundle state) {
        // Needs a foreground state; with none, init throws.
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        Bundle arguments = ((Fragment) context).getArguments();
        bankRecordId = arguments.getString("BankRecordID");
        qrCodeMode = arguments.getBoolean("IS_QR_CODE_MODE", false);
        actionsHandler = new CreateQRCodePetitionActionsHandler(context, bankData, qrCodeMode);
        // A saved document lets draw skip the load after recreation.
        if (state != null && state.containsKey("Document")) {
            document = state.getParcelable("Document");
        }
    }

    @Override
    public void draw() {
        if (document == null) {
            showProgress();
            loadDocument();
        } else {
            drawDocument();
        }
    }

    @Override
    public void drawForm() {
        draw();
    }

    @Override
    public void saveState(Bundle state) {
        if (document != null) {
            state.putParcelable("Document", document);
        }
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // The cast requires the worker to deliver a CreateQRCodePetition.
        this.document = (CreateQRCodePetition) document;
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle params) {
        // A failed load leaves document null, so onRequestDone dismisses the sheet.
        onRequestDone();
    }

    private void loadDocument() {
        // The request id is the worker class name plus the record id, so each record gets its own
        // id.
        String requestId = "com.valritix.mbcphone.threads.worker.CreateQRCodePetitionGetDataWorker." + bankRecordId;
        Bundle params = new Bundle();
        params.putString("BankRecordID", bankRecordId);
        params.putString("DocumentType", "SystemFastPayQR");
        MBSClient.getInstance().getForegroundState().startWorker(context, requestId, bankData, 160, params);
    }

    private void onRequestDone() {
        hideProgress();
        if (document != null) {
            drawDocument();
        } else {
            // nothing to show
            ((DialogFragment) context).dismiss();
        }
    }

    private void drawDocument() {
        actionsHandler.setDocument(document);
        // The formatter and its click listener are made once; later draws only update the document
        // and actions.
        if (viewDrawer == null) {
            viewDrawer = new AmountFormatter((ViewGroup) ((Fragment) context).getView().findViewById(R.id.data), document);
            viewDrawer.setQrCodeMode(qrCodeMode);
            // Taps at 5000 ms and 5600 ms elapsed run only the first action; one at 6000 ms runs,
            // since 1000 is not below 1000.
            viewDrawer.setActionClickListener(action -> {
                // taps within one second of the last one are ignored
                if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                actionsHandler.doAction(action.getAction());
            });
        }
        viewDrawer.setDocument(document);
        viewDrawer.setActions(actionsHandler.getActionsList());
        viewDrawer.draw();
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) context).getActivity());
    }

    private void showProgress() {
        // Its callback dismisses the whole sheet.
        String message = ((Fragment) context).getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) ((Fragment) context).getActivity(), null,
                message, true, params -> ((DialogFragment) context).dismiss());
    }
}
