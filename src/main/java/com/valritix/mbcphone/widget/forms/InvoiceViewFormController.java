/*
 * Shows one invoice read-only inside a dialog fragment, together with its actions. init restores
 * FormState and any parcelled document, and reads the record id and document type from the
 * fragment's arguments. Until FormState says the document is loaded, draw shows a progress dialog
 * and starts a background worker. The worker's result arrives in onLoadDocumentDone, which sets
 * the loaded flags and builds an AmountFormatter whose actions come from InvoiceActionsHandler.
 * onLoadDocumentFailed closes the dialog instead. The context must be both a Fragment and a
 * DialogFragment, because both casts are used.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.widget.preview.ActionClickListener;
import com.valritix.mbcphone.widget.preview.AmountFormatter;

import app.contract.DataReceiverHolder;

public class InvoiceViewFormController implements IDocumentFormController, ActionClickListener {

    private DataReceiverHolder context;

    private ClientProfile bankData;
    private FormState formState;
    private Invoice document;
    private AmountFormatter viewDrawer;
    private InvoiceActionsHandler actionsHandler;

    private long actionsLastClickTime = 0;

    private String bankRecordId; // ИД документа
    private String documentType; // Тип документа

    /**
     * Parcelable so the loaded flag survives recreation; once it is restored as true, draw
     * rebuilds the view from the saved document without loading it again.
     */
    private static class FormState implements Parcelable {

        private boolean isDocumentLoaded = false;
        private boolean isDocumentRequestDone = false;

        private boolean isDocumentForwarded = false;
        private boolean isDocumentForwardRequestDone = false;

        public FormState() {
        }

        /**
         * Returns 0 because the parcel holds only plain bytes and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The four flags are written and read back in one fixed order; changing one side
            // without the other shifts every later flag.
            parcel.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            parcel.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            parcel.writeByte((byte) (isDocumentForwarded ? 1 : 0));
            parcel.writeByte((byte) (isDocumentForwardRequestDone ? 1 : 0));
        }

        public static final Creator<FormState> CREATOR = new Creator<FormState>() {
            @Override
            public FormState createFromParcel(Parcel parcel) {
                return new FormState(parcel);
            }

            @Override
            public FormState[] newArray(int i) {
                return new FormState[i];
            }
        };

        private FormState(Parcel parcel) {
            isDocumentLoaded = parcel.readByte() != 0;
            isDocumentRequestDone = parcel.readByte() != 0;
            isDocumentForwarded = parcel.readByte() != 0;
            isDocumentForwardRequestDone = parcel.readByte() != 0;
        }

        /**
         * Accessors lock on this FormState, so flags set from a result callback are read whole by
         * drawing code.
         */
        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        public synchronized void setDocumentLoaded(boolean isDocumentLoaded) {
            this.isDocumentLoaded = isDocumentLoaded;
        }

        public synchronized void setDocumentRequestDone(boolean isDocumentRequestDone) {
            this.isDocumentRequestDone = isDocumentRequestDone;
        }
    }

    /**
     * The job name joins document type and current account id, e.g. type "Invoice" with account 7
     * ends in ".Invoice.7", keeping jobs apart per type and account.
     */
    private void loadDocument() {
        int currentAccountId = AccountUtils.getCurrentAccountId();
        String workerJobName = "com.valritix.mbcphone.threads.worker.InvoiceGetDataWorker." + documentType + "." + currentAccountId;
        Bundle message = new Bundle();
        message.putString("BankRecordID", bankRecordId);
        message.putString("DocumentType", documentType);

        MBSClient.getInstance().getForegroundState()
                .startWorker(context, workerJobName, bankData, 110, message);
    }

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    /**
     * Without saved state a fresh FormState starts with every flag false, which makes the first
     * draw load the document.
     */
    @Override
    public void init(@Nullable Bundle inState) {
        formState = (inState != null)
                ? inState.<FormState>getParcelable("FormState")
                : new FormState();

        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        Fragment host = (Fragment) context;
        bankRecordId = host.getArguments().getString("BankRecordID");
        documentType = host.getArguments().getString("DocumentType");
        // The document is restored only if it was saved; saveState skips it while it is still
        // null.
        if (inState != null && inState.containsKey("Document")) {
            document =  inState.getParcelable("Document");
        }
        actionsHandler = new InvoiceActionsHandler(context, bankData);
    }

    public InvoiceActionsHandler getActionsHandler() {
        return actionsHandler;
    }

    private boolean isDataReady() {
        return formState.isDocumentLoaded();
    }

    private void prepareData() {
        showProgress();
        if (!formState.isDocumentLoaded()) {
            loadDocument();
        }
    }

    private void showProgress() {
        String build_in_progress = ((Fragment)context).getString(R.string.data_loading_in_process);
        // The callback handed to the progress dialog dismisses the host dialog fragment.
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) ((Fragment)context).getActivity(), null, build_in_progress, true,
                bundle -> ((DialogFragment) context).dismiss());
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment)context).getActivity());
    }

    /**
     * Three cases: not loaded, so load; loaded but no view yet (e.g. after recreation), so build
     * it; otherwise redraw the existing view with the current document and actions.
     */
    @Override
    public void draw() {
        if (!isDataReady()) {
            prepareData();
        } else if (viewDrawer == null) {
            onRequestDone();
        } else {
            actionsHandler.setDocument(document);
            viewDrawer.setDocument(document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.draw();
        }
    }

    /**
     * Needs the fragment's view to exist, because the formatter is attached to its R.id.data
     * container.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            actionsHandler.setDocument(document);
            viewDrawer = new AmountFormatter((ViewGroup) ((Fragment)context).getView().findViewById(R.id.data), document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            // Ignore repeated taps within one second
            viewDrawer.setActionClickListener(clickedView -> {
                // Same one-second debounce as elsewhere, applied to action taps.
                if ((SystemClock.elapsedRealtime() - actionsLastClickTime) < 1000) {
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                actionsHandler.doAction(clickedView.getAction());
            });
            viewDrawer.draw();
            hideProgress();
        }
    }

    @Override
    public void drawForm() {
        draw();
    }

    @Override
    public void saveState(final Bundle inState) {
        if (document != null) {
            inState.putParcelable("Document", document);
        }
        inState.putParcelable("FormState", formState);
    }

    @Override
    public void onLoadDocumentDone(BaseDocument baseDocument) {
        document = (Invoice) baseDocument;
        if (viewDrawer == null) {
            formState.setDocumentLoaded(true);
            formState.setDocumentRequestDone(true);
            onRequestDone();
        } else {
            hideProgress();
            actionsHandler.setDocument(baseDocument);
            viewDrawer.setDocument(baseDocument);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.draw();
        }
    }

    @Override
    public void onLoadDocumentFailed(Bundle parameters) {
        hideProgress();
        ((DialogFragment) context).dismiss();
    }
}
