/*
 * Drives a view form for one transfer document. On the first draw it shows a cancellable progress
 * dialog and starts a worker for the record id; onLoadDocumentDone then draws the document, while
 * onLoadDocumentFailed hides the dialog and dismisses the dialog fragment. setContext must run
 * before init, because init reads the arguments from the context cast to Fragment, and later code
 * also casts it to DialogFragment. The nested FormState records whether the document loaded and
 * whether the request finished, and it is saved along with the document, so a restored form draws
 * without reloading.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.widget.preview.AmountFormatter;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import app.contract.DataReceiverHolder;

public class CurTransferViewFormController implements IDocumentFormController, ActionClickListener {
    private CurTransfer document;
    private AmountFormatter viewDrawer;
    private CurTransferActionsHandler actionsHandler;
    private ClientProfile bankData;
    private String bankRecordId;
    private DataReceiverHolder context;
    private FormState formState;

    /**
     * elapsedRealtime of the last accepted action tap; taps within 1000 ms of it are dropped.
     */
    private long actionsLastClickTime;

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) context).getActivity());
    }

    private boolean isAllRequestsDone() {
        return formState.isDocumentRequestDone();
    }

    private boolean isDataReady() {
        return formState.isDocumentLoaded();
    }

    private void loadDocument() {
        // The uid depends only on the record id, so every load of the same record uses the same
        // uid.
        String uid = "com.valritix.mbcphone.threads.worker.CurTransferGetDataWorker." + bankRecordId;
        Bundle params = new Bundle();
        params.putString("BankRecordID", bankRecordId);
        MBSClient.getInstance().getForegroundState().startWorker(context, uid, bankData,
                136, params);
    }

    /**
     * Runs after every finished request. If the document is loaded, the drawer is built, actions
     * are attached and the form is drawn. If the request finished without a document, the progress
     * is hidden and dismiss() is called on the context.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            actionsHandler.setDocument(document);
            // The drawer is created only here; after that, draw() reuses it and only updates its
            // document and actions.
            viewDrawer = new AmountFormatter((ViewGroup) ((Fragment) context).getView()
                    .findViewById(R.id.data), document);
            viewDrawer.setActions(actionsHandler.getActionsList());
            viewDrawer.setActionClickListener(action -> {
                // Example: a tap at 5400 ms after one accepted at 5000 ms returns early; a tap at
                // 6100 ms runs the action and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000){
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                actionsHandler.doAction(action.getAction());
            });
            viewDrawer.draw();
            hideProgress();
        } else
        if (isAllRequestsDone()) {
            hideProgress();
            ((DialogFragment) context).dismiss();
        }
    }

    /**
     * Called from draw only while the document is not loaded; the load request is sent only when
     * FormState also reports no loaded document.
     */
    private void prepareData() { //готовим данные для заданного документа
        showProgress();
        if (!formState.isDocumentLoaded()) {
            loadDocument();
        }
    }

    private void showProgress() {
        String msg = ((Fragment) context).getString(R.string.data_loading_in_process);
        // Cancelling the progress dialog dismisses the whole dialog fragment, which abandons the
        // form.
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) ((Fragment) context).getActivity(), null, msg,
                true, bundle -> ((DialogFragment) context).dismiss());
    }

    @Override
    public void draw() { //перерисовываем форму
        // Three cases: with no data, loading starts; with data but no drawer (a first draw or a
        // restore), the drawer is built; otherwise the existing drawer is refreshed with the
        // document and a rebuilt action list.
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
    public void init(Bundle savedInstanceState) {
        // A non-null saved state is expected to contain FormState, which saveState always writes.
        formState = (savedInstanceState != null) ? savedInstanceState.getParcelable("FormState") : new FormState();
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        // The context must already be set and must carry arguments that include BankRecordID.
        bankRecordId = ((Fragment) context).getArguments().getString("BankRecordID");
        actionsHandler = new CurTransferActionsHandler(context, bankData);
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("Document")) {
            document = savedInstanceState.getParcelable("Document");
        }
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // The loaded document is cast to CurTransfer. Both flags are set before onRequestDone so
        // that it takes the drawing branch.
        this.document = (CurTransfer) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle params) {
        // Loaded false with request done true sends onRequestDone to its branch that hides
        // progress and dismisses the fragment.
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void saveState(Bundle bundle) {
        if (document != null) {
            bundle.putParcelable("Document", document);
        }
        bundle.putParcelable("FormState", formState);
    }

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    /**
     * A parcelable pair of flags; the parcel constructor reads the two bytes in the same order
     * writeToParcel writes them, loaded flag first.
     */
    private static class FormState implements Parcelable {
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

        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;

        public FormState() {
            isDocumentLoaded = false;
            isDocumentRequestDone = false;
        }

        private FormState(Parcel parcel) {
            isDocumentLoaded = parcel.readByte() != 0;
            isDocumentRequestDone = parcel.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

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
