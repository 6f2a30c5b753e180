/*
 * Shows a saved cancellation request as a read-only card with action buttons, loading it first
 * when needed. init restores the flags and document from a saved bundle and reads the record id
 * from the hosting fragment's arguments, so setContext must be called before init. draw either
 * starts the load behind a progress dialog, builds the card through onRequestDone, or refreshes an
 * existing card. The worker's reply arrives in onLoadDocumentDone or onLoadDocumentFailed, which
 * set the FormState flags and call onRequestDone to render or to close the dialog.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.preview.AmountFormatter;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import app.contract.DataReceiverHolder;

/**
 * View card controller for cancellation request document
 */
public class CancellationRequestViewFormController implements IDocumentFormController, ActionClickListener {

    private CancellationRequest document;
    private FormState formState;

    /**
     * Cast to Fragment and to DialogFragment throughout, so the holder must be a DialogFragment
     * that implements DataReceiverHolder.
     */
    private DataReceiverHolder context;

    private ClientProfile bankData;

    private String bankRecordId;

    private DocumentActionsHandler actionsHandler;
    private AmountFormatter viewDrawer;

    /**
     * Time of the last accepted action click, in SystemClock.elapsedRealtime milliseconds.
     */
    private long actionsLastClickTime = 0;

    /**
     * A document restored from state but not yet drawn has no viewDrawer, so it goes through
     * onRequestDone to build the card instead of reloading.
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

    @Override
    public void drawForm() {
        draw();
    }

    @Override
    public void init(Bundle state) {

        // Without saved state both flags start false, so the first draw triggers a load.
        formState = state != null ? (FormState) state.getParcelable("FormState") : new FormState();

        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();

        // The fragment's arguments must contain "BankRecordID"; it names the document to load.
        bankRecordId = ((Fragment) context).getArguments().getString("BankRecordID");

        actionsHandler = new DocumentActionsHandler(context, bankData);

        // document restored from saved state
        if (state != null && state.containsKey("Document")) {
            document = state.getParcelable("Document");
        }
    }

    /**
     * Marks the request finished and successful, so onRequestDone builds the card.
     */
    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        this.document = (CancellationRequest) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    /**
     * A finished but unsuccessful request makes onRequestDone hide the progress dialog and dismiss
     * the whole form.
     */
    @Override
    public void onLoadDocumentFailed(Bundle params) {
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    /**
     * Saving both the document and the flags lets a recreated form redraw without loading again.
     */
    @Override
    public void saveState(Bundle state) {
        if (document != null) {
            state.putParcelable("Document", document);
        }
        state.putParcelable("FormState", formState);
    }

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) context).getActivity());
    }

    private boolean isAllRequestsDone() {
        return formState.isDocumentRequestDone();
    }

    private boolean isDataReady() {
        return formState.isDocumentLoaded();
    }

    /**
     * Call related worker to obtain document
     */
    private void loadDocument() {
        // The record id is appended to the worker name, so loads for different documents get
        // different names.
        String name = "com.valritix.mbcphone.threads.worker.CancellationRequestGetDataWorker." + bankRecordId;
        Bundle bundle = new Bundle();
        bundle.putString("BankRecordID", bankRecordId);
        MBSClient.getInstance().getForegroundState().startWorker(context, name, bankData, 89, bundle);
    }

    /**
     * Function called when the document request is done
     */
    private void onRequestDone() {
        if (isDataReady()) {
            actionsHandler.setDocument(document);
            viewDrawer = new AmountFormatter((ViewGroup) ((Fragment) context).getView().findViewById(R.id.data), document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.setActionClickListener(action -> {
                // double-click action
                if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                actionsHandler.doAction(action.getAction());
            });
            viewDrawer.draw();
            // The progress dialog shown by prepareData is closed only after the card is drawn.
            hideProgress();
        } else if (isAllRequestsDone()) {
            // if no data to show
            hideProgress();
            ((DialogFragment) context).dismiss();
        }
    }

    /**
     * Call request to obtain document
     */
    private void prepareData() {
        // The dialog is cancelable, and cancelling it dismisses the whole form fragment.
        showProgress();
        if (!formState.isDocumentLoaded()) {
            loadDocument();
        }
    }

    private void showProgress() {
        String message = ((Fragment) context).getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) ((Fragment) context).getActivity(), null,
                message, true, params -> ((DialogFragment) context).dismiss());
    }

    /**
     * Service form state
     */
    private static class FormState implements Parcelable {
        /**
         * Rebuilds the flags after process or fragment recreation.
         */
        public static final Creator<FormState> CREATOR = new Creator<FormState>() {
            @Override
            public FormState createFromParcel(Parcel in) {
                return new FormState(in);
            }

            @Override
            public FormState[] newArray(int size) {
                return new FormState[size];
            }
        };
        private boolean isDocumentLoaded = false;
        private boolean isDocumentRequestDone = false;

        public FormState() {
        }

        /**
         * Reads the bytes in the same order writeToParcel writes them, loaded first and then
         * request done.
         */
        private FormState(Parcel in) {
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Accessors are synchronized because the flags are set from load callbacks and read during
         * drawing.
         */
        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        public synchronized void setDocumentLoaded(boolean documentLoaded) {
            isDocumentLoaded = documentLoaded;
        }

        public synchronized void setDocumentRequestDone(boolean documentRequestDone) {
            isDocumentRequestDone = documentRequestDone;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
        }
    }
}
