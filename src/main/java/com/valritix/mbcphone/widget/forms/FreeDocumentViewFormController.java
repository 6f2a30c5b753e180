/*
 * Shows one document inside a BaseFragment. On each lifecycle start it either starts a worker to
 * load the document under a progress dialog or, when the document is already held, builds a
 * FreeDocumentViewHolder and wires the actions button. onLoadDocumentDone and onLoadDocumentFailed
 * record the outcome in FormState and then call onRequestDone, which either shows the document or
 * finishes the activity with an error result. Attachment taps start a download worker, and the
 * file callbacks close the progress dialog and offer a share chooser. FormState and the document
 * go through saveState and come back in the constructor, so a recreated fragment shows the
 * document without loading it again.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;
import app.util.FileUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.AccountUtils;
import app.account.DocumentActions;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.fields.AttachmentsField;
import com.valritix.mbcphone.widget.preview.FreeDocumentViewHolder;

import formfields.AttachmentField;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.List;

import app.model.DocAction;

import listeners.AttachmentEventListener;

public class FreeDocumentViewFormController implements IDocumentFormController, IExportPresenter, AttachmentEventListener, LifecycleEventObserver {

    /**
     * Two flags kept across recreation: whether a document is held, and whether the load request
     * has finished either way. The accessors are synchronized, so a flag written on one thread is
     * seen by reads on another.
     */
    private static class FormState implements Parcelable {
        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;

        public FormState() {
            isDocumentLoaded = false;
            isDocumentRequestDone = false;
        }

        /**
         * Reads the bytes in the order writeToParcel writes them; changing the order on only one
         * side would swap the flags.
         */
        private FormState(Parcel in) {
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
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
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each flag is one byte, 1 for true and 0 for false; the reading constructor treats
            // any nonzero byte as true.
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
        }
    }

    private final BaseFragment context;
    private final ClientProfile bankData;
    private BaseDocument document;
    private final LocalBroadcastManager broadcastManager;
    private final FormState formState;
    private final String bankRecordId;
    private final String documentType;
    private FreeDocumentViewHolder documentViewHolder;
    private final FreeDocumentActionsHandler actionsHandler;
    /**
     * True from an attachment tap until its download ends or is cancelled; while it is true,
     * cancelling the progress dialog stops the download instead of finishing the activity.
     */
    private boolean isDownloadAttachmentFired;
    /**
     * Time of the last accepted actions-button click, in SystemClock.elapsedRealtime milliseconds,
     * used to drop clicks less than a second apart.
     */
    private long actionsLastClickTime = 0;
    /**
     * The view and listener that drawForm registered for keyboard tracking, kept so that
     * removeKeyboardLayoutListener removes exactly that listener.
     */
    private View keyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Registered on the event bus only between ON_START and ON_STOP; the scenario is read from the
     * ACTION_SCENARIO extra.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    /**
     * Only a broadcast carrying IS_OK as true finishes this form; any other close of the document
     * form is ignored.
     */
    private final BroadcastReceiver documentFormClosedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("IS_OK")) {
                catchDocumentFormSucceeded(intent.getExtras());
            }
        }
    };

    public FreeDocumentViewFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();
        // Restores the flags that saveState stored under "FormState"; without saved state both
        // flags start false, so the first drawForm loads the document.
        formState = savedInstanceState != null ? savedInstanceState.getParcelable("FormState") : new FormState();
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        bankRecordId = context.getArguments().getString("BankRecordID");
        documentType = context.getArguments().getString("FreeDocType");
        if (savedInstanceState != null) {
            // The document is saved only when it was non-null, hence the key check.
            if (savedInstanceState.containsKey("Document")) {
                document = savedInstanceState.getParcelable("Document");
            }
        }
        actionsHandler = new FreeDocumentActionsHandler(context, bankData);
        // From here the fragment's ON_START and ON_STOP reach onStateChanged, which draws the form
        // and registers the receivers.
        context.getLifecycle().addObserver(this);
    }

    /**
     * Clears the download flag and both view tags that onActionButtonClick set, so a later cancel
     * on the progress dialog finishes the activity again.
     */
    private void cancelDownloadAttachment() {
        isDownloadAttachmentFired = false;
        if (context.getView() != null) {
            context.getView().setTag(null);
            context.getView().setTag(R.id.PresenterObjectTag, null);
        }
    }

    /**
     * Finishes the activity with RESULT_OK and the scenario as the ACTION_SCENARIO extra, but only
     * for scenarios that DocumentActions.shouldCloseForm accepts; otherwise the form stays open.
     */
    private void catchActionResult(ActionScenario scenario)  {
        if (DocumentActions.shouldCloseForm(scenario)) {
            Intent intent = new Intent();
            intent.putExtra("ACTION_SCENARIO", scenario);
            context.getActivity().setResult(Activity.RESULT_OK, intent);
            context.getActivity().finish();
        }
    }

    /**
     * Passes every extra of the closed form's broadcast, IS_OK included, back as this activity's
     * OK result.
     */
    private void catchDocumentFormSucceeded(Bundle data) {
        Intent intent = new Intent();
        intent.putExtras(data);
        context.getActivity().setResult(Activity.RESULT_OK, intent);
        context.getActivity().finish();
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Nulling both fields after removal makes a second call do nothing, so ON_STOP and the call at
     * the start of drawForm can both run it.
     */
    private void removeKeyboardLayoutListener() {
        if (keyboardRootView != null && keyboardLayoutListener != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardRootView = null;
        keyboardLayoutListener = null;
    }

    private boolean isAllRequestsDone() {
        return formState.isDocumentRequestDone();
    }

    private boolean isDataReady() {
        return formState.isDocumentLoaded();
    }

    /**
     * Starts the worker with the record id and type taken from the fragment arguments, plus the
     * current customer id. The flags are not touched here; they change only in onLoadDocumentDone,
     * onLoadDocumentFailed and refreshDocument.
     */
    private void loadDocument() {
        Bundle workerData = new Bundle();
        workerData.putString("BankRecordID", bankRecordId);
        workerData.putString("FreeDocType", documentType);
        workerData.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        MBSClient.getInstance().getForegroundState().startWorker(context, "com.valritix.mbcphone.threads.worker.FreeDocumentsGetDataWorker.", bankData, 93, workerData);
    }

    /**
     * Hands the current document to the handler first so that its action list matches it. With two
     * or more actions a chooser dialog opens; otherwise the first action in the list runs at once.
     */
    private void onActionsButtonClick() {
        actionsHandler.setDocument(document);
        List<DocAction> actionsList = actionsHandler.getActionsList();
        if (actionsList.size() > 1) {
            actionsHandler.showActionsChooseDialog();
        } else {
            actionsHandler.doAction(actionsList.get(0).getAction());
        }
    }

    /**
     * Three outcomes. A loaded document is shown in the data container and the actions button is
     * set up. A finished request with no document finishes the activity as RESULT_CANCELED, with
     * IS_DATA_LOADING_ERROR set on a copy of its launching intent. With neither flag set nothing
     * happens, and the progress dialog stays open.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            hideProgress();
            ViewGroup parent = context.getRootView().findViewById(R.id.data);
            // Clearing the container first keeps a single document view even when this runs again
            // after refreshDocument.
            parent.removeAllViews();
            documentViewHolder = new FreeDocumentViewHolder(parent);
            parent.addView(documentViewHolder.rootView);
            documentViewHolder.bind(document, this);
            actionsHandler.setDocument(document);
            TextView actionsButton = context.getRootView().findViewById(R.id.actionsButton);
            setupActionsButton(actionsButton);
        } else if (isAllRequestsDone()) {
            hideProgress();
            Activity activity = context.getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity.getIntent());
                intent.putExtra("IS_DATA_LOADING_ERROR", true);
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
        }
    }

    /**
     * The progress dialog is shown even when the document is already loaded; the load itself
     * starts only when it is not.
     */
    private void prepareData() {
        showProgressWithCancel();
        if (!formState.isDocumentLoaded()) {
            loadDocument();
        }
    }

    /**
     * Disables the button when the handler offers no actions. With exactly one action it labels
     * the button with that action's toString; with two or more it leaves the text as it is.
     */
    private void setupActionsButton(TextView actionsButton) {
        if (actionsButton == null) {
            return;
        }
        List<DocAction> actionsList = actionsHandler.getActionsList();
        actionsButton.setEnabled(actionsList.size() > 0);
        if (actionsList.size() == 1) {
            actionsButton.setText(actionsList.get(0).toString());
        }
    }

    /**
     * Cancelling the dialog stops a running attachment download and leaves the form open, or
     * finishes the activity when no download is running; it does nothing once the fragment has no
     * activity.
     */
    private void showProgressWithCancel() {
        String message = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, message, true, bundle -> {
            if (context.getActivity() != null) {
                if (isDownloadAttachmentFired) {
                    hideProgress();
                    cancelDownloadAttachment();
                } else {
                    context.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void drawForm() {
        TextView actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        // Not loaded: start loading. Loaded but with no view holder yet, as after recreation from
        // saved state: build the view from the held document without a new request. Loaded with a
        // holder: leave the view as it is.
        if (!isDataReady()) {
            prepareData();
        } else {
            if (documentViewHolder == null) {
                ViewGroup parent = context.getRootView().findViewById(R.id.data);
                parent.removeAllViews();
                documentViewHolder = new FreeDocumentViewHolder(parent);
                parent.addView(documentViewHolder.rootView);
                documentViewHolder.bind(document, this);
                actionsHandler.setDocument(document);
                setupActionsButton(actionsButton);
            }
        }
        // Click debounce example: after a click accepted at 5000 ms, a click at 5600 ms is dropped
        // (600 < 1000) and one at 6100 ms is accepted (1100).
        actionsButton.setOnClickListener(v -> {
            long currentTimestamp = SystemClock.elapsedRealtime();
            if (currentTimestamp - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();
            onActionsButtonClick();
        });
        final View rootView = context.getActivity().findViewById(R.id.activityRoot);
        // drawForm runs on every ON_START, so the previous layout listener is removed before a new
        // one is added, keeping only one registered at a time.
        removeKeyboardLayoutListener();
        keyboardRootView = rootView;
        // Hides the actions button while Keyboard.isKeyboardOpen reports the keyboard as open and
        // shows it otherwise; once the fragment has no context, it skips the check.
        keyboardLayoutListener = () -> {
            if (context.getContext() != null) {
                boolean isVKShown = Keyboard.isKeyboardOpen(rootView);
                actionsButton.setVisibility(isVKShown ? View.GONE : View.VISIBLE);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void onActionButtonClick(View parentView, int attachIdx) {
        // Without a fragment view there is nowhere to store the tags, so the tap is ignored.
        if (context.getView() == null) {
            return;
        }
        showProgressWithCancel();
        isDownloadAttachmentFired = true;
        final AttachmentsField parentContainer = (AttachmentsField) parentView;
        final AttachmentField field = (AttachmentField) parentContainer.getFormField();
        // attachIdx indexes the field's attachment list. The file's unique name is sent as
        // BankRecordID and its display name as Name, both read with an empty default.
        final BaseStructure attachment = field.getAttachments().get(attachIdx);
        final String attUniqueName = attachment.getMetaField("FileUniqueName").getStringValue("");
        final String attName = attachment.getMetaField("Name").getStringValue("");
        final Bundle workerData = new Bundle();
        workerData.putString("ActionID", "DOWNLOAD");
        workerData.putString("DocumentType", document.getTypeName());
        workerData.putString("DOCUMENT_ID", document.getBankRecordId());
        workerData.putString("BankRecordID", attUniqueName);
        workerData.putString("Name", attName);

        // The millisecond suffix gives each download its own worker id. The id and this controller
        // stay as tags on the fragment view until cancelDownloadAttachment clears them.
        final String workerId = "com.valritix.mbcphone.threads.worker.GetAttachmentDataWorker." + System.currentTimeMillis();
        context.getView().setTag(workerId);
        context.getView().setTag(R.id.PresenterObjectTag, this);

        MBSClient.getInstance().getForegroundState().startWorker(
                context, workerId, bankData, 95, workerData
        );
    }

    @Override
    public void onDeleteButtonClick(View parentView, int attachIdx) {
    }

    @Override
    public void onExportDone() {
        // not used
    }

    @Override
    public void onExportFailed() {
        // not used
    }

    /**
     * Closes the progress dialog and clears the download state, leaving the form open.
     */
    @Override
    public void onFileDownloadFailed() {
        hideProgress();
        cancelDownloadAttachment();
    }

    @Override
    public void onFileDownloaded(File attachmentFile) {
        hideProgress();
        cancelDownloadAttachment();
        // The share chooser opens only while the fragment still has a context; the progress dialog
        // and download state are cleared either way.
        if (context.getContext() != null) {
            Intent shareIntent = FileUtils.createShareIntent(context.getContext(), attachmentFile, true);
            Intent intent = Intent.createChooser(shareIntent, context.getString(R.string.title_share_via));
            context.getContext().startActivity(intent);
        }
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // Both flags are set, and the loaded flag sends onRequestDone down the path that shows
        // this document.
        this.document = document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle extra) {
        // Done but not loaded sends onRequestDone down its error path, which finishes the
        // activity.
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_START and ON_STOP act and every other event is ignored, so the receiver
        // registrations and the keyboard listener are paired across start and stop.
        switch (event) {
            case ON_START: {
                drawForm();
                broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
                broadcastManager.registerReceiver(documentFormClosedListener, new IntentFilter("DocumentFormClosed"));
                break;
            }
            case ON_STOP: {
                removeKeyboardLayoutListener();
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                broadcastManager.unregisterReceiver(documentFormClosedListener);
                break;
            }
        }
    }

    /**
     * Resetting both flags before prepareData makes onRequestDone wait for the new result, and
     * makes drawForm start a load again if it runs in the meantime.
     */
    public void refreshDocument() {
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(false);
        prepareData();
    }

    @Override
    public void saveState(Bundle outState) {
        if (document != null) {
            outState.putParcelable("Document", document);
        }
        // Saved under the keys the constructor reads back.
        outState.putParcelable("FormState", formState);
    }

}
