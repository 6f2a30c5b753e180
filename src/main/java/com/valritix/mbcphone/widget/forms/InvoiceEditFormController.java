/*
 * Drives an invoice edit screen for a fragment. It starts up to three background loads (a document
 * number, the stored document and the RemoteCorresp dictionary), records each outcome in a
 * parcelable FormState, and builds the form through a builder once every needed load has
 * succeeded. Each load callback sets an outcome flag and a request-done flag, then calls
 * onRequestDone. That method either builds the form or, when every needed request has ended
 * without the data, shows an error that closes the activity. Lifecycle events drive drawing and
 * the result receiver, and saveState with the constructor carries the document and flags across
 * recreation.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.DocumentActions;
import app.util.DialogUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import listeners.DocumentLoadListener;
import listeners.FormFieldsSource;
import listeners.FieldsListener;

/**
 * Registered as a lifecycle observer of its fragment, so ON_START and ON_STOP reach
 * onStateChanged; worker results come back through the overridden load callbacks below.
 */
public class InvoiceEditFormController implements IDocumentEditFormController, DocumentLoadListener, FormFieldsSource, LifecycleEventObserver {

    /**
     * Time of the last accepted actions-button tap, taken from SystemClock.elapsedRealtime() and
     * used to drop taps that follow within 1000 ms.
     */
    private long actionsLastClickTime = 0;
    private final BaseFragment context;
    private final LocalBroadcastManager broadcastManager;
    private final FormState formState;
    private final String actionId;
    private final String documentType;
    private final ClientProfile bankData;
    /**
     * Start of the current day, taken once per controller. It is sent as DateTimeCreate in the
     * number request, passed to createDocument, and used as the worker id suffix while no document
     * is held.
     */
    private final long documentCreationTime;
    private final String bankRecordId;
    private final DocumentEditFormBuilder formBuilder;
    private final InvoiceDocumentHolder documentHolder;
    /**
     * Saved and restored with the state Bundle under DocumentNumber.
     */
    private String obtainedDocumentNumber;
    /**
     * Document returned by the document load and handed to createDocument; it stays null for NEW,
     * which never loads one.
     */
    private Invoice sourceDocument;
    /**
     * Computed once in the constructor; when false, requestCounterpartData returns at once without
     * showing progress.
     */
    private final boolean isCounterpartDataLoadingSupported;

    private final InvoiceActionsHandler actionsHandler;

    /**
     * Kept so that drawForm can remove the listeners it added on a previous start before adding
     * new ones.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Registered on ON_START and unregistered on ON_STOP, so action results are only handled while
     * the fragment is started; the intent is expected to carry an ACTION_SCENARIO parcelable in
     * its extras.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    /**
     * Reads ActionID, DocumentType and BankRecordID from the fragment arguments, so getArguments()
     * must be non-null here. With a saved Bundle it restores FormState and the fields written by
     * saveState; without one every flag starts false. Adding itself as observer last means any
     * lifecycle callback sees a fully set-up controller.
     */
    public InvoiceEditFormController(BaseFragment context, Bundle state) {
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(MBSClient.getInstance());
        formState = (state != null) ? (FormState) state.getParcelable("FormState") : new FormState();
        actionId = context.getArguments().getString("ActionID");
        documentType = context.getArguments().getString("DocumentType");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        documentCreationTime = DateUtils.getTodayStart();
        bankRecordId = context.getArguments().getString("BankRecordID");

        // "OutgoingInvoice" gets the bill builder; every other documentType, including null, gets
        // the act-of-acceptance builder.
        formBuilder = "OutgoingInvoice".equals(documentType) ? new BillEditFormBuilder(bankData) : new ActOfAcceptanceEditFormBuilder(bankData);

        documentHolder = new InvoiceDocumentHolder();

        // These keys mirror saveState; Document is absent when no document was held at save time.
        if (state != null) {
            if (state.containsKey("Document")) {
                documentHolder.setDocument((Invoice) state.getParcelable("Document"));
            }
            obtainedDocumentNumber = state.getString("DocumentNumber");
            sourceDocument = state.getParcelable("SourceDocument");
        }

        isCounterpartDataLoadingSupported = MBSClient.getInstance().getUserSession().hasVersionInfo("dictionary", "remotecorresp", "req");

        actionsHandler = new InvoiceActionsHandler(context, bankData);

        context.getLifecycle().addObserver(this);
    }

    private void catchActionResult(ActionScenario scenario) {
        // shouldCloseForm finishes getActivity(), with RESULT_OK only when the scenario is restartable.
        // Otherwise a PUT scenario writes its changed fields back into the held document.
        if (DocumentActions.shouldCloseForm(scenario)) {
            if (scenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
        } else if (scenario.containsActionType(ActionType.PUT)) {
            // The PUT entry of the scenario extras holds the changed fields as a nested Bundle
            // keyed by ActionType.PUT.toString().
            Bundle changedFields = scenario.getExtras().getBundle(ActionType.PUT.toString());
            DocumentActions.restoreDocumentFields(documentHolder.getDocument(), changedFields);
        }
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * True when every request the current action needs has reported back, whether it succeeded or
     * failed. Example: for actionId NEW with no number yet, only the number and dictionary
     * requests count, because NEW alone satisfies the document clause.
     */
    private boolean isAllRequestsDone() {
        return (formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest()) &&
                (formState.isDocumentRequestDone() || "NEW".equals(actionId)) &&
                formState.isDictionariesRequestDone();
    }

    /**
     * Same shape as isAllRequestsDone but checks success flags, so it can be false while
     * isAllRequestsDone is true; that combination is the error case in onRequestDone.
     */
    private boolean isDataReady() {
        return (formState.isDocumentNumberObtained() || !isNeedDocumentNumberRequest()) &&
                (formState.isDocumentLoaded() || "NEW".equals(actionId)) &&
                formState.isDictionariesLoaded();
    }

    /**
     * EDIT never asks for a number; any other action keeps asking until one has been obtained.
     */
    private boolean isNeedDocumentNumberRequest() {
        return !"EDIT".equals(actionId) && !formState.isDocumentNumberObtained();
    }

    private void loadDictionaries() {
        // The worker id combines the worker class name, documentType and the current account id;
        // the request names the single dictionary RemoteCorresp under DictionarySet.
        String workerId = "com.valritix.mbcphone.threads.worker.SilentDictionaryLoaderDataWorker." + documentType + "." + AccountUtils.getCurrentAccountId();
        Bundle requestData = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add("RemoteCorresp");
        requestData.putStringArrayList("DictionarySet", list);
        MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 62, requestData);
    }

    private void loadDocument() {
        int accountId = AccountUtils.getCurrentAccountId();
        // For NEW_FROM_TEMPLATE the load is flagged IsTemplate; BankRecordID is sent only when the
        // fragment arguments had one.
        String workerId = "com.valritix.mbcphone.threads.worker.InvoiceGetDataWorker." + documentType + "." + accountId;
        Bundle requestData = new Bundle();
        if (bankRecordId != null) {
            requestData.putString("BankRecordID", bankRecordId);
        }
        requestData.putBoolean("IsTemplate", "NEW_FROM_TEMPLATE".equals(actionId));
        requestData.putString("DocumentType", documentType);
        MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 110, requestData);
    }

    /**
     * Syncs form edits into the held document first, so the actions dialog works on what the user
     * typed.
     */
    private void onActionsButtonClick() {
        formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        actionsHandler.setDocument(documentHolder.getDocument());
        actionsHandler.showActionsChooseDialog();
    }

    // calls for drawing form when all data is ready
    private void onRequestDone() {
        if (isDataReady()) {
            hideProgress();
            // createDocument is given the loaded source, the obtained number and the creation
            // time. The form is built from its return value, while the actions handler reads
            // documentHolder.getDocument().
            Invoice modelStructure = documentHolder.createDocument(sourceDocument, documentType, obtainedDocumentNumber, documentCreationTime, bankData, actionId);
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(modelStructure, actionId);
            actionsHandler.setDocument(documentHolder.getDocument());
            // The actions button stays disabled when the handler has no actions for this document.
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());

            // A RemoteCorresp item found under this key in getArguments() is applied only after the form
            // exists, because it goes through the builder's fields listener.
            if (context.getArguments() != null) {
                if (context.getArguments().containsKey("REMOTE_CORRESP_DICTIONARY_ITEM_DATA")) {
                    ContentValues dataSet = context.getArguments().getParcelable("REMOTE_CORRESP_DICTIONARY_ITEM_DATA");
                    ((InvoiceFieldsListener) formBuilder.getFieldsListener()).dictionaryCallback("RemoteCorresp", dataSet);
                }
            }
        }

        // Reached when a needed request failed and no other is pending. The tooltip finishes getActivity()
        // when dismissed, unless getActivity() is already gone.
        if (!isDataReady() && isAllRequestsDone()) {
            hideProgress();
            String errorText = context.getString(R.string.error_loading_form_data);
            DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), errorText, returnData -> {
                if (context.getActivity() != null) {
                    context.getActivity().finish();
                }
            });
        }
    }

    /**
     * Shows a cancellable loading dialog and starts only the loads whose data is still missing, so
     * a controller with restored flags skips finished work. Only the dictionary request-done flag
     * is reset before its load restarts.
     */
    private void prepareData() {
        showProgressWithCancel();

        if (!formState.isDocumentNumberObtained() && isNeedDocumentNumberRequest()) {
            requestDocumentNumber();
        }

        if (!formState.isDocumentLoaded() && !"NEW".equals(actionId)) {
            loadDocument();
        }

        if (!formState.isDictionariesLoaded()) {
            formState.setDictionariesRequestDone(false);
            loadDictionaries();
        }
    }

    private void showProgress() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
    }

    private void showProgressWithCancel() {
        String progressText = context.getString(R.string.data_loading_in_process);
        // Cancelling the loading dialog finishes getActivity() and abandons the form.
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, progressText, true, returnData -> context.getActivity().finish());
    }

    // calls for drawing form when started
    @Override
    public void drawForm() {
        // If data is missing, this only starts loading and onRequestDone builds the form later. If
        // data is ready but the builder has no view, as with a controller recreated from saved
        // state, the form is rebuilt from the held document.
        if (!isDataReady()) {
            prepareData();
        } else if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(documentHolder.getDocument(), actionId);
            actionsHandler.setDocument(documentHolder.getDocument());
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());
        }

        // The listener is set on every start. Taps within 1000 ms of the last accepted one are
        // dropped: after a tap at 5000 ms, a tap at 5400 ms is ignored and one at 6000 ms goes
        // through.
        context.getRootView().findViewById(R.id.actionsButton).setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) { return; }
            actionsLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        View actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        // The bottom margin is read once here and captured by both listeners below; the cast
        // assumes the button sits in a RelativeLayout.
        int buttonBottomMargin = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;

        // drawForm runs on each ON_START, so listeners from the previous start are removed first;
        // without this, each start would add another pair.
        if (globalLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        globalLayoutListener = () -> {
            // Layout passes can fire while getContext() is null or before the RecyclerView has a layout
            // manager. Both are skipped.
            if (context.getContext() != null && recyclerView.getLayoutManager() != null) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Also realigns on scrolls, using the RecyclerView passed to onScrolled.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
            }
        };
        ((RecyclerView) context.getRootView().findViewById(R.id.recyclerView)).addOnScrollListener(scrollListener);
    }

    public InvoiceActionsHandler getActionsHandler() {
        return actionsHandler;
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    // call in response of request for contractor data load
    @Override
    public void onCounterpartDataRequestDone(Bundle resultData) {
        // Dismisses the progress shown by requestCounterpartData; a null result only dismisses it
        // and leaves the fields unchanged.
        hideProgress();
        if (resultData != null) {
            ((InvoiceFieldsListener) formBuilder.getFieldsListener()).onContractorDataReceived(resultData);
        }
    }

    // call in response of request for dictionaries data load
    @Override
    public void onLoadDictionariesDone(Bundle resultData) {
        // Success sets both flags, while the failure callbacks set only the done flag, which lets
        // onRequestDone tell the two outcomes apart.
        formState.setDictionariesLoaded(true);
        formState.setDictionariesRequestDone(true);
        onRequestDone();
    }

    // call when request for dictionaries data load failed
    @Override
    public void onLoadDictionariesFailed(Bundle resultData) {
        formState.setDictionariesLoaded(false);
        formState.setDictionariesRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // The loaded document is kept as the source for createDocument rather than applied to the
        // form directly.
        sourceDocument = (Invoice) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle resultData) {
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberDone(String resultData) {
        formState.setDocumentNumberObtained(true);
        formState.setDocumentNumberRequestDone(true);

        // Before the form is built, the number is stored for createDocument; afterwards it is
        // pushed straight into the form through the fields listener.
        if (formBuilder.getFormView() != null) {
            (formBuilder.getFieldsListener()).updateDocumentNumber(resultData);
        } else {
            obtainedDocumentNumber = resultData;
        }

        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberFailed() {
        // Leaves isNeedDocumentNumberRequest true, so the next prepareData asks for a number
        // again.
        formState.setDocumentNumberObtained(false);
        formState.setDocumentNumberRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Only ON_START and ON_STOP are handled, and on start the form is drawn before the
        // receiver is registered.
        switch (event) {
            case ON_START:
                drawForm();
                broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                break;
        }
    }

    @Override
    public void requestCounterpartData(String corresp) {
        if (!isCounterpartDataLoadingSupported) {
            return;
        }

        showProgress();

        // This worker id is per account only, not per document type; the corresp value is sent
        // under the INN key.
        String workerId = "com.valritix.mbcphone.threads.worker.GetCounterpartDataWorker." + AccountUtils.getCurrentAccountId();

        Bundle dataBundle = new Bundle();
        dataBundle.putString("INN", corresp);

        MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 114, dataBundle);
    }

    @Override
    public void requestDocumentNumber() {
        // When a form exists, its data is synced into the held document before that document's
        // customer record id is read below.
        if (formBuilder.getFormView() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        }

        // With no held document, the worker id ends in the creation time and CustomerBankRecordId
        // falls back to the current customer id.
        String workerId = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker." +
                ((documentHolder.getDocument() != null) ? documentHolder.getDocument().getCustomerBankRecordID() : String.valueOf(documentCreationTime));

        Bundle requestData = new Bundle();
        requestData.putString("CustomerBankRecordId",
                (documentHolder.getDocument() == null) ? AccountUtils.getCurrentCustomerId() : documentHolder.getDocument().getCustomerBankRecordID());
        requestData.putLong("DateTimeCreate", documentCreationTime);
        requestData.putString("DocumentName", documentType);
        MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 56, requestData);
    }

    @Override
    public void saveState(Bundle outState) {
        // Form data is synced into the document before it is parcelled, so unsaved edits survive
        // recreation; the keys must match what the constructor reads.
        if (documentHolder.getDocument() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            outState.putParcelable("Document", documentHolder.getDocument());
        }
        outState.putParcelable("FormState", formState);
        outState.putString("DocumentNumber", obtainedDocumentNumber);
        outState.putParcelable("SourceDocument", sourceDocument);
    }

    /**
     * Holds a pair of flags per load: one says the data arrived, the other that the request ended
     * either way. All accessors are synchronized on the instance.
     */
    private static class FormState implements Parcelable {
        private boolean isDocumentNumberObtained;
        private boolean isDocumentNumberRequestDone;
        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;
        private boolean isDictionariesLoaded;
        private boolean isDictionariesRequestDone;

        public FormState() {
            isDocumentNumberObtained = false;
            isDocumentNumberRequestDone = false;
            isDocumentLoaded = false;
            isDocumentRequestDone = false;
            isDictionariesLoaded = false;
            isDictionariesRequestDone = false;
        }

        /**
         * Reads the six bytes in the order writeToParcel writes them; changing one order without
         * the other would swap flags.
         */
        private FormState(Parcel in) {
            isDocumentNumberObtained = in.readByte() != 0;
            isDocumentNumberRequestDone = in.readByte() != 0;
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
            isDictionariesLoaded = in.readByte() != 0;
            isDictionariesRequestDone = in.readByte() != 0;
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
            dest.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            dest.writeByte((byte) (isDictionariesLoaded ? 1 : 0));
            dest.writeByte((byte) (isDictionariesRequestDone ? 1 : 0));
        }

        public synchronized boolean isDictionariesLoaded() {
            return isDictionariesLoaded;
        }

        public synchronized boolean isDictionariesRequestDone() {
            return isDictionariesRequestDone;
        }

        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized boolean isDocumentNumberObtained() {
            return isDocumentNumberObtained;
        }

        public synchronized boolean isDocumentNumberRequestDone() {
            return isDocumentNumberRequestDone;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        public synchronized void setDictionariesLoaded(boolean dictionariesLoaded) {
            isDictionariesLoaded = dictionariesLoaded;
        }

        public synchronized void setDictionariesRequestDone(boolean dictionariesRequestDone) {
            isDictionariesRequestDone = dictionariesRequestDone;
        }

        public synchronized void setDocumentLoaded(boolean documentLoaded) {
            isDocumentLoaded = documentLoaded;
        }

        public synchronized void setDocumentNumberObtained(boolean documentNumberObtained) {
            isDocumentNumberObtained = documentNumberObtained;
        }

        public synchronized void setDocumentNumberRequestDone(boolean documentNumberRequestDone) {
            isDocumentNumberRequestDone = documentNumberRequestDone;
        }

        public synchronized void setDocumentRequestDone(boolean documentRequestDone) {
            isDocumentRequestDone = documentRequestDone;
        }
    }
}
