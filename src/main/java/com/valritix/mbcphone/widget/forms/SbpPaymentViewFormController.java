/*
 * Loads and shows one SBP payment document in a dialog fragment, and loads a linked operation as
 * well when the document type is "SystemFastPayBack". setContext must come first, then init: init
 * casts the context to a Fragment to read the "BankRecordID" and "DocumentType" arguments and
 * restores any saved document, operation and flags. draw either shows progress and starts the
 * document worker, or renders data that is already present. When the document arrives,
 * onLoadDocumentDone may chain a second worker keyed by the document's "RefOperationID". Each load
 * outcome sets flags in FormState and then calls the private onRequestDone, which either renders
 * through AmountFormatter or, once no request is still pending, shows an error tooltip that
 * dismisses the fragment.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.account.AccountUtils;
import app.model.DocAction;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.widget.preview.ActionClickListener;
import com.valritix.mbcphone.widget.preview.AmountFormatter;

import java.util.List;

import app.contract.DataReceiverHolder;
import callbacks.DictionaryDataSaver;

public class SbpPaymentViewFormController implements IDocumentFormController, ActionClickListener, DictionaryDataSaver {

    /**
     * Created in init and handed the document on every render; it supplies the action list shown
     * by the formatter and runs the action the user picks.
     */
    private DocumentActionsHandler actionsHandler;
    /**
     * Set by setContext. It is cast to Fragment and DialogFragment throughout, so it must be a
     * DialogFragment whose view exists before a load result is drawn.
     */
    private DataReceiverHolder context;
    // Document bind to the receiver
    private SbpPayment document;
    // Bank data
    private ClientProfile bankData;
    // Bank record id of this document
    private String bankRecordId;
    // Document type to get
    private String documentType;
    // Statement document
    private SbpOperation statementDoc;
    // Visual drawer of the document
    private AmountFormatter viewDrawer;

    /**
     * Created fresh or restored from the saved bundle in init; every load callback updates it
     * before it calls onRequestDone.
     */
    private FormState formState;

    /**
     * SystemClock.elapsedRealtime of the last accepted action click; any click less than 1000 ms
     * after it is ignored.
     */
    private long actionsLastClickTime = 0;

    /**
     * Two flags per request: "done" means the request has finished either way, and "loaded" means
     * it produced data. Done without loaded is what sends onRequestDone down the error path.
     */
    private static class FormState implements Parcelable {
        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;
        private boolean isStatementDocumentLoaded;
        private boolean isStatementDocumentRequestDone;

        public FormState() {}

        /**
         * The bytes must be read in the same order that writeToParcel writes them.
         */
        private FormState(Parcel in) {
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
            isStatementDocumentLoaded = in.readByte() != 0;
            isStatementDocumentRequestDone = in.readByte() != 0;
        }

        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        synchronized boolean isStatementDocumentLoaded() {
            return isStatementDocumentLoaded;
        }

        synchronized boolean isStatementDocumentRequestDone() {
            return isStatementDocumentRequestDone;
        }

        public synchronized void setDocumentLoaded(boolean isDocumentLoaded) {
            this.isDocumentLoaded = isDocumentLoaded;
        }

        public synchronized void setDocumentRequestDone(boolean isDocumentRequestDone) {
            this.isDocumentRequestDone = isDocumentRequestDone;
        }

        synchronized void setStatementDocumentLoaded(boolean isStatementDocumentLoaded) {
            this.isStatementDocumentLoaded = isStatementDocumentLoaded;
        }

        synchronized void setStatementDocumentRequestDone(boolean isStatementDocumentRequestDone) {
            this.isStatementDocumentRequestDone = isStatementDocumentRequestDone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One byte per flag, 1 for true and 0 for false, in the order the Parcel constructor
            // reads them back.
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            dest.writeByte((byte) (isStatementDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isStatementDocumentRequestDone ? 1 : 0));
        }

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
    }

    /**
     * Is statement document need to load. For FastPayBack we need to load linked
     * statement document.
     *
     * @return true if statement document need, otherwise false
     */
    private boolean isNeedStatementDoc() {
        // This turns false as soon as statementDoc is set, including when it is restored in init,
        // so a restored operation is never fetched again.
        return "SystemFastPayBack".equals(documentType) && statementDoc == null;
    }

    private boolean isDataReady() {
        // Example: a "SystemFastPayBack" document is loaded but no operation has arrived yet, so
        // the statement flag is false and isNeedStatementDoc is true, and the data is not ready.
        // For any other type, the loaded document alone is enough.
        return formState.isDocumentLoaded() && (formState.isStatementDocumentLoaded() || !isNeedStatementDoc());
    }

    /**
     * Check if all requests where done, document or statement document (if needed)
     * in this case don't await data update and break processing
     *
     * @return true if all expected requests are done, otherwise false
     */
    private boolean isAllRequestsDone() {
        // Example: for "SystemFastPayBack" with the document request done and the operation
        // request still running, this returns false, so onRequestDone shows nothing and waits for
        // the next callback.
        return formState.isDocumentRequestDone() && (formState.isStatementDocumentRequestDone() || !isNeedStatementDoc());
    }

    private void loadDocument() {
        // bankRecordId and documentType come from the fragment arguments read in init, so init
        // must have run before this.
        String workerTag = "com.valritix.mbcphone.threads.worker.SbpPaymentGetDataWorker.."
            + AccountUtils.getCurrentCustomerId()
            + "."
            + bankRecordId;
        Bundle workerData = new Bundle(3);
        workerData.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        workerData.putString("BankRecordID", bankRecordId);
        workerData.putString("DocumentType", documentType);
        MBSClient.getInstance().getForegroundState()
            .startWorker(context, workerTag, bankData, 163, workerData);
    }

    private void loadStatementDocument() {
        String refOperationId = null;
        if (document != null) {
            refOperationId = document.getStringValue("RefOperationID");
        }
        // With no reference there is nothing to fetch, so the operation request is marked done but
        // not loaded. onLoadDocumentDone then calls onRequestDone, which takes the error path.
        if (TextUtils.isEmpty(refOperationId)) {
            // no refOperationId, there is nothing to do
            formState.setStatementDocumentLoaded(false);
            formState.setStatementDocumentRequestDone(true);
            return;
        }
        // The tag includes the current time in milliseconds, so it changes from one call to the
        // next.
        String workerTag = "com.valritix.mbcphone.threads.worker.SbpOperationsListDataWorker."
            + System.currentTimeMillis();
        Bundle workerData = new Bundle();
        workerData.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        workerData.putString("OperationID", refOperationId);
        ((Fragment) context).getView().setTag(workerTag);
        ((Fragment) context).getView().setTag(R.id.PresenterObjectTag, this);
        // Passes 161, the same type number that onRequestDone and onRequestFailed check to pick
        // out the operation response.
        MBSClient.getInstance().getForegroundState()
            .startWorker(context, workerTag, bankData, 161, workerData);
    }

    @Override
    public void onRequestFailed(Bundle workerArgs, String errorMessage, String errorText) {
        // Only a failure of type 161 updates the flags and re-checks readiness. A failure of any
        // type still shows its message as a toast.
        int receivedType = workerArgs.getInt("WORKER_DATA_TYPE");
        if (receivedType == 161) {
            formState.setStatementDocumentLoaded(false);
            formState.setStatementDocumentRequestDone(true);
            onRequestDone();
        }
        Fragment fragment = (Fragment) context;
        // The toast is skipped when getContext() returns null.
        if (fragment.getContext() != null) {
            DialogUtils.showToast(fragment.getContext(), errorMessage);
        }
    }

    @Override
    public void onRequestDone(Bundle workerArgs, Object data) {
        if (workerArgs.getInt("WORKER_DATA_TYPE") == 161) {
            // get data from worker
            try {
                // Keeps the first SbpOperation in the list. Data that is null or not a List
                // throws, and the catch block swallows it, leaving statementDoc as it was.
                List<?> statementList = (List<?>) data;
                for (Object doc : statementList) {
                    if (doc instanceof SbpOperation) {
                        statementDoc = (SbpOperation) doc;
                        break;
                    }
                }
            } catch (Exception ex) {
                // No data or wrong data type
            }
            // An empty list, or a list with no SbpOperation in it, leaves statementDoc null. The
            // request then counts as done but not loaded.
            formState.setStatementDocumentLoaded(statementDoc != null);
            formState.setStatementDocumentRequestDone(true);
            onRequestDone();
        }
    }

    /**
     * Either draws the loaded data or, once all expected requests are done without it, hides
     * progress and shows an error tooltip whose callback calls dismiss(). Otherwise it keeps waiting
     * for the remaining request.
     */
    private void onRequestDone() {
        // A new AmountFormatter is built on every pass through here, and the old one is replaced.
        if (isDataReady()) {
            // notify document actions handler about new loaded data
            actionsHandler.setDocument(document);
            // Refresh data on screen
            ViewGroup dataHolder = ((Fragment) context).getView().findViewById(R.id.data);
            viewDrawer = new AmountFormatter(dataHolder, document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.setActionClickListener((DocAction docAction) -> {
                // Example: a click accepted at 5000 ms means a click at 5600 ms is dropped,
                // because 600 is less than 1000, while a click at 6100 ms goes through.
                if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                actionsHandler.doAction(docAction.getAction());
            });
            viewDrawer.setStatementDocument(statementDoc);
            hideProgress();
        } else if (isAllRequestsDone()) {
            hideProgress();
            DialogFragment fragment = (DialogFragment) context;
            String errorMessage = fragment.getString(R.string.error_loading_form_data);
            DialogUtils.showTooltipWithListener((AppCompatActivity) fragment.getActivity(), errorMessage, bundle -> fragment.dismiss());
        }
    }

    private void hideProgress() {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) context).getActivity();
        // Nothing to dismiss when getActivity() returns null.
        if (activity == null) {
            return;
        }
        DialogUtils.dismissConfirmationDialog(activity);
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // data loaded from bank
        this.document = (SbpPayment) document;
        // Set before the check below, so that readiness and completion are judged with the
        // document in place.
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        // Starts the operation request only for "SystemFastPayBack" when no operation is held yet.
        // For other types, onRequestDone can draw straight away.
        if (!formState.isStatementDocumentLoaded() && isNeedStatementDoc()) {
            loadStatementDocument();
        }
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle additionalData) {
        // data was not loaded
        formState.setDocumentLoaded(false);
        // A failed document request is done but not loaded, so isDataReady is false and
        // onRequestDone shows the error tooltip.
        formState.setDocumentRequestDone(true);
        // Without the document the operation cannot be looked up, so there is nothing to wait for.
        formState.setStatementDocumentRequestDone(true);
        onRequestDone();
    }

    /**
     * Shows progress and loads the document from bank if it is not loaded yet
     */
    private void prepareData() {
        // The progress dialog is cancelable, and its callback dismisses the fragment itself.
        showProgressWithCancel();
        // If the document was restored, only the progress dialog is shown here and no worker is
        // started.
        if (!formState.isDocumentLoaded()) {
            loadDocument();
        }
    }

    private void showProgressWithCancel() {
        Fragment fragment = (Fragment) context;
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        DialogUtils.showConfirmDialogWithText(
            activity,
            null,
            fragment.getString(R.string.data_loading_in_process),
            true,
            bundle -> ((DialogFragment) context).dismiss()
        );
    }

    @Override
    public void draw() {
        // There are three cases: data not ready means a load starts; data ready with no formatter
        // means the first render is built; otherwise the existing formatter is refreshed with the
        // current document, actions and operation.
        if (!isDataReady()) {
            prepareData();
        } else if (viewDrawer == null) {
            // Restored with data ready but no formatter yet: build it as after loading.
            onRequestDone();
        } else {
            // notify document actions handler about new loaded data
            actionsHandler.setDocument(document);
            // draw data on screen
            viewDrawer.setDocument(document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.setStatementDocument(statementDoc);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (document != null) {
            outState.putParcelable("Document", document);
        }
        if (statementDoc != null) {
            outState.putParcelable("StatementDoc", statementDoc);
        }
        // The flags are always saved, while the document and operation are saved only when they
        // are present, so init checks for each key before reading it.
        outState.putParcelable("FormState", formState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // form and tracking state
        formState = savedInstanceState != null ? (FormState) savedInstanceState.getParcelable(
            "FormState") : new FormState();
        // Bank data
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        // Id of bank record of this document
        bankRecordId = ((Fragment) context).requireArguments().getString("BankRecordID");
        // Type of requested document
        documentType = ((Fragment) context).requireArguments().getString("DocumentType");
        // bankData must be assigned before this line, because it is passed into the handler.
        actionsHandler = new SbpPaymentActionsHandler(context, bankData);

        // document data
        if (savedInstanceState != null && savedInstanceState.containsKey("Document")) {
            // A restored document together with a restored "loaded" flag lets draw skip the
            // network request.
            document = savedInstanceState.getParcelable("Document");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("StatementDoc")) {
            statementDoc = savedInstanceState.getParcelable("StatementDoc");
        }
    }

    @Override
    public void setContext(DataReceiverHolder context) {
        // This must be called before init, because init and every later method cast this context
        // to Fragment.
        this.context = context;
    }

    @Override
    public void drawForm() {
        // The form and the data view share a single render path.
        draw();
    }
}
