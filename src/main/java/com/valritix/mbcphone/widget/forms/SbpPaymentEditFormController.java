/*
 * Drives the edit form for a fast-payment document. On each fragment start it either builds the
 * form at once or starts background workers for a document number, the saved document and, for
 * back payments, the operation the payment refers to. Every worker callback records its outcome in
 * a parcelable FormState and then calls onRequestDone. That method builds the form once the number
 * and the document are ready, or shows an error and finishes the activity when all requests have
 * ended without them. A local broadcast receiver, registered only between ON_START and ON_STOP,
 * turns action results into either closing the screen or merging the results into the document and
 * opening the next step.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.DocumentActions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.DictionaryDataSaver;
import listeners.FieldsListener;
import app.model.DocAction;
import app.util.DialogUtils;
import app.util.FieldUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.LimitMode;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.SbpPayment;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import java.util.List;

/**
 * The constructor registers this controller as a lifecycle observer, and the form builder calls
 * back into it through the form-fill listener whenever the filled state or the current position
 * changes.
 */
public class SbpPaymentEditFormController implements IDocumentEditFormController, LifecycleEventObserver, DictionaryDataSaver,
        SbpPaymentFieldsListener.FormFillListener {

    /**
     * Registered in onStateChanged only while the fragment is started. It reads the ActionScenario
     * stored under "ACTION_SCENARIO" in each "ActionResult" broadcast sent on the client event
     * bus.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
    private final BaseFragment context;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Progress flags for the number, document and operation requests. They are restored from saved
     * state, so a recreated fragment does not repeat requests that already finished.
     */
    private final FormState formState;
    /**
     * Compared with "NEW" and "EDIT": NEW skips loading a saved document, and EDIT skips
     * requesting a document number.
     */
    private final String actionId;
    private final String bankRecordId;
    private final String documentType;
    private final ClientProfile bankData;
    /**
     * Start of today, fixed for the controller's lifetime. It is the creation time of a new
     * document and is also part of the number and operation worker keys.
     */
    private final long documentCreationTime;
    /**
     * True when the session binding for the current customer is SINGLE_ONLY; only then can
     * isMultiSignMode return false.
     */
    private final boolean isOneSignSchemeOnly;
    private final SbpPaymentEditFormBuilder formBuilder;
    private final SbpPaymentDocumentHolder documentHolder;
    private final SbpPaymentActionsHandler actionsHandler;

    /**
     * Filled by onRequestDocumentNumberDone and passed to createDocument. It stays null when the
     * request failed or was not made.
     */
    private String obtainedDocumentNumber;
    private TextView actionsButton;
    /**
     * Document taken from arguments, saved state or the load worker. It seeds createDocument and
     * supplies the RefOperationID used for the operation lookup.
     */
    private SbpPayment sourceDocument;
    /**
     * Operation a back payment refers to. In buildForm its fee becomes the maximum amount; when it
     * is null, no maximum is set.
     */
    private SbpOperation statementDoc;
    
    /**
     * Time of the last accepted click on the actions button, in SystemClock.elapsedRealtime units.
     */
    private long actionsLastClickTime = 0L;
    /**
     * These views and listeners are kept so removeKeyboardListeners can detach exactly what
     * drawForm attached.
     */
    private View keyboardLayoutView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView keyboardRecyclerView;
    private RecyclerView.OnScrollListener keyboardScrollListener;

    public SbpPaymentEditFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();
        formState = savedInstanceState != null ? (FormState) savedInstanceState.getParcelable("FormState") : new FormState();
        actionId = context.requireArguments().getString("ActionID");
        bankRecordId = context.requireArguments().getString("BankRecordID", "");
        documentType = context.requireArguments().getString("DocumentType", "SystemFastPay");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        documentCreationTime = DateUtils.getTodayStart();
        isOneSignSchemeOnly = bankData.getSession().getBinding(AccountUtils.getCurrentCustomerId()) == LimitMode.SINGLE_ONLY;
        statementDoc = context.requireArguments().getParcelable("StatementDoc");
        // A new back payment cannot look up its operation later, because it has no saved document
        // with a RefOperationID. It must therefore arrive with the operation already in its
        // arguments.
        if ("NEW".equals(actionId) && "SystemFastPayBack".equals(documentType) &&
                statementDoc == null) {
            throw new IllegalArgumentException("SbpOperation required for new back payment!");
        }
        formBuilder = new SbpPaymentEditFormBuilder(bankData);
        documentHolder = new SbpPaymentDocumentHolder();
        actionsHandler = new SbpPaymentActionsHandler(context, bankData);
        // Saved state takes priority over fragment arguments, so values from before recreation win
        // over the originals. Each setup call leaves its fields untouched when its key is absent.
        setupDocumentFromArgs(savedInstanceState != null ? savedInstanceState : context.requireArguments());
        setupStatementDocFromArgs(savedInstanceState == null ? context.requireArguments() : savedInstanceState);
        // Registration comes last because the lifecycle registry replays ON_START at once if the
        // fragment is already started. drawForm then needs every field above to be assigned.
        context.getLifecycle().addObserver(this);
    }

    /**
     * The document is created only on the first build. Later builds reuse the holder's instance,
     * so data synced from the form survives rebuilds.
     */
    private void buildForm() {
        SbpPayment document;
        if (documentHolder.getDocument() == null) {
            document = documentHolder.createDocument(obtainedDocumentNumber, documentCreationTime, bankData, actionId,
                    sourceDocument, documentType, statementDoc);
        } else {
            document = documentHolder.getDocument();
        }
        // Receiver fields are updated with the inverse of multi-sign mode, which depends on the
        // payer account of the current document.
        documentHolder.updateReceiverFields(!isMultiSignMode());
        formBuilder.setFormView(context.getRootView());
        formBuilder.setFormFillListener(this);
        formBuilder.setMaxAmountForBackPayment(statementDoc != null ? statementDoc.getFee() : null);
        formBuilder.buildForm(document, actionId);
        // The handler gets the same instance the form shows, so actions act on what the user sees.
        actionsHandler.setDocument(document);
        setupActionsButton();
    }

    /**
     * In multi-sign mode shouldCloseForm ends the screen, reporting RESULT_OK only for
     * restartable scenarios. In single-sign mode the results are merged into the document, and a
     * restartable scenario reopens the PAM result step in EDIT mode.
     */
    private void catchActionResult(ActionScenario scenario) {
        // The mode is computed once here, from the document's payer account as it stands when the
        // result arrives.
        boolean isMultiSignMode = isMultiSignMode();
        boolean shouldOpenReport = isMultiSignMode && DocumentActions.shouldCloseForm(scenario);
        if (shouldOpenReport) {
            if (scenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
        } else {
            if (!isMultiSignMode) {
                // PUT results are restored before the PAM bundle is read. Any ReceiverPAM or
                // ReceiverINN values they carry are therefore overwritten by the PAM step's
                // values.
                if (scenario.containsActionType(ActionType.PUT)) {
                    Bundle bundle = scenario.getExtras().getBundle(ActionType.PUT.toString());
                    DocumentActions.restoreDocumentFields(documentHolder.getDocument(), bundle);
                }
                Bundle bundle = scenario.getExtras().getBundle(ActionType.SBP_GET_PAM_AND_SHOW_INFO.toString());
                if (bundle != null) {
                    String pam = bundle.getString("PAM");
                    String inn = bundle.getString("INN");
                    documentHolder.getDocument().setFieldValue("ReceiverPAM", pam);
                    documentHolder.getDocument().setFieldValue("ReceiverINN", inn);
                }
                // The activity can be null once the fragment is detached, which the check below
                // handles. The cast requires the fragment to be hosted by SbpPaymentFormActivity.
                SbpPaymentFormActivity activity = (SbpPaymentFormActivity) context.getActivity();
                if (scenario.isRestartable() && activity != null) {
                    // The fragment's own arguments bundle is modified, so its ActionID becomes
                    // EDIT, while this controller's final actionId field keeps its old value.
                    Bundle args = context.requireArguments();
                    args.putString("ActionID", "EDIT");
                    args.putParcelable("Document", documentHolder.getDocument());
                    if ("SystemFastPayBack".equals(documentType)) {
                        args.putParcelable("StatementDoc", statementDoc);
                    }
                    activity.showStep("STEP_PAM_RESULT", args);
                }
            }
        }
    }

    /**
     * Dismisses the dialog opened by showProgressWithCancel.
     */
    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Detaches whatever drawForm attached and drops the references. A second call does nothing,
     * because all four fields are then null.
     */
    private void removeKeyboardListeners() {
        if (keyboardLayoutView != null && keyboardLayoutListener != null) {
            keyboardLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (keyboardRecyclerView != null && keyboardScrollListener != null) {
            keyboardRecyclerView.removeOnScrollListener(keyboardScrollListener);
        }
        keyboardLayoutView = null;
        keyboardLayoutListener = null;
        keyboardRecyclerView = null;
        keyboardScrollListener = null;
    }

    /**
     * True when every needed request has finished, whether it succeeded or not. Example: a NEW
     * back payment opened with its operation needs only the number, so this stays false until one
     * of the number callbacks runs.
     */
    private boolean isAllRequestsDone() {
        boolean numberReady = formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest();
        boolean docReady = formState.isDocumentRequestDone() || "NEW".equals(actionId);
        boolean statementReady = formState.isStatementDocumentRequestDone() || !isNeedStatementDoc();
        return numberReady && docReady && statementReady;
    }

    /**
     * Unlike isAllRequestsDone, this requires the document to have actually loaded and ignores the
     * operation lookup, so a failed lookup still lets the form build. Example: in EDIT mode with a
     * failed load, this is false while isAllRequestsDone is true, which leads to the error dialog.
     */
    private boolean isDataReady() {
        boolean numberReady = formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest();
        boolean docReady = formState.isDocumentLoaded() || "NEW".equals(actionId);
        return numberReady && docReady;
    }

    /**
     * Defaults to multi-sign. Only a single-only session whose payer account is found switches to
     * that account's accept flag; with no document or no matching account, the result stays true.
     */
    private boolean isMultiSignMode() {
        boolean isMultiSignMode = true;
        if (isOneSignSchemeOnly && documentHolder.getDocument() != null) {
            String payerAccount = documentHolder.getDocument().getStringValue("PayerAccount");
            String customerBankRecordID = documentHolder.getDocument().getStringValue("CustomerBankRecordID");
            Account account = bankData.findAccountOf(payerAccount, customerBankRecordID);
            if (account != null) {
                isMultiSignMode = account.hasAccept();
            }
        }
        return isMultiSignMode;
    }

    /**
     * EDIT documents keep their existing number; any other action needs one until a request has
     * obtained it.
     */
    private boolean isNeedDocumentNumberRequest() {
        return !"EDIT".equals(actionId) && !formState.isDocumentNumberObtained();
    }

    /**
     * Only back payments whose operation is still unknown need the lookup.
     */
    private boolean isNeedStatementDoc() {
        return "SystemFastPayBack".equals(documentType) && statementDoc == null;
    }

    /**
     * The key is built from the customer id and bank record id and identifies this load request to
     * startWorker.
     */
    private void loadDocument() {
        final String key = "com.valritix.mbcphone.threads.worker.SbpPaymentGetDataWorker.." + AccountUtils.getCurrentCustomerId() + "." +
                bankRecordId;
        Bundle params = new Bundle();
        params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        params.putString("BankRecordID", bankRecordId);
        params.putString("DocumentType", documentType);
        MBSClient.getInstance().getForegroundState().startWorker(context, key, bankData,
                163, params);
    }

    /**
     * Without a RefOperationID there is nothing to look up. The request is marked finished and
     * unloaded at once, so isAllRequestsDone does not wait for it.
     */
    private void loadStatementDocument() {
        final String refOperationId = sourceDocument != null ? sourceDocument.getStringValue("RefOperationID") : null;
        if (TextUtils.isEmpty(refOperationId)) {
            formState.setStatementDocumentLoaded(false);
            formState.setStatementDocumentRequestDone(true);
            return;
        }
        final String key = "com.valritix.mbcphone.threads.worker.SbpOperationsListDataWorker." + documentCreationTime + "." + refOperationId;
        Bundle params = new Bundle();
        params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        params.putString("OperationID", refOperationId);
        context.getRootView().setTag(key);
        context.getRootView().setTag(R.id.PresenterObjectTag, this);
        MBSClient.getInstance().getForegroundState().startWorker(context, key, bankData,
                161, params);
    }

    /**
     * The form is synced first, so the action list reflects current input. One action runs
     * directly, and several open a chooser.
     */
    private void onActionsButtonClick() {
        formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        actionsHandler.setDocument(documentHolder.getDocument());
        final List<DocAction> actions = actionsHandler.getActionsList();
        if (actions.size() > 1) {
            actionsHandler.showActionsChooseDialog();
        } else {
            actionsHandler.doAction(actions.get(0).getAction());
        }
    }

    /**
     * Runs after every request callback, so it can build more than once. If a form already exists,
     * its input is copied into the document before the rebuild so nothing typed is lost.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            if (documentHolder.getDocument() != null && formBuilder.getFormView() != null) {
                formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            }
            buildForm();
            hideProgress();
        }
        // Every request has ended but the number or the document is missing. The error tooltip
        // finishes the activity when it is dismissed, if the fragment is still attached.
        if (!isDataReady() && isAllRequestsDone()) {
            hideProgress();
            final String error = context.getString(R.string.error_loading_form_data);
            DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), error, result -> {
                if (context.getActivity() != null) {
                    context.getActivity().finish();
                }
            });
        }
    }

    /**
     * Starts only the requests still outstanding. The operation lookup is not started here;
     * onLoadDocumentDone starts it once RefOperationID is known.
     */
    private void prepareData() {
        showProgressWithCancel();
        if (!formState.isDocumentNumberObtained() && isNeedDocumentNumberRequest()) {
            requestDocumentNumber();
        }
        if (!formState.isDocumentLoaded() && !"NEW".equals(actionId)) {
            loadDocument();
        }
    }

    /**
     * The button can still be null before the first drawForm. The label is set only when there is
     * a single action: "sign and send" in multi-sign mode, otherwise "next". With several actions
     * the text is left unchanged.
     */
    private void setupActionsButton() {
        if (actionsButton == null) {
            return;
        }
        if (actionsHandler.getActionsList().size() == 1) {
            String buttonText = isMultiSignMode() ? context.getString(R.string.DocAction_SIGN_AND_SEND) :
                    context.getString(R.string.nextButton);
            actionsButton.setText(buttonText);
        }
    }

    /**
     * A null value under "Document" still clears the holder and marks the document as not loaded
     * and not requested, so prepareData will load it unless the action is NEW.
     */
    private void setupDocumentFromArgs(Bundle args) {
        if (args != null && args.containsKey("Document")) {
            sourceDocument = args.getParcelable("Document");
            documentHolder.setDocument(sourceDocument);
            formState.setDocumentLoaded(sourceDocument != null);
            formState.setDocumentRequestDone(sourceDocument != null);
        }
    }

    /**
     * An absent or null "StatementDoc" leaves the operation request open, so isNeedStatementDoc
     * can still trigger a lookup for back payments.
     */
    private void setupStatementDocFromArgs(Bundle args) {
        if (args != null && args.containsKey("StatementDoc")) {
            statementDoc = args.getParcelable("StatementDoc");
            formState.setStatementDocumentRequestDone(statementDoc != null);
            formState.setStatementDocumentLoaded(statementDoc != null);
        }
    }

    /**
     * The dialog is cancellable, and its callback finishes the activity if the fragment is still
     * attached.
     */
    private void showProgressWithCancel() {
        String message = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null, message, true,  result -> {
            if (context.getActivity() != null) {
                context.getActivity().finish();
            }
        });
    }

    /**
     * Called on every ON_START. When data is missing it starts the requests; when data is ready
     * but there is no form view, it builds the form; otherwise the existing form is kept.
     */
    @Override
    public void drawForm() {
        actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        if (!isDataReady()) {
            prepareData();
        } else if (formBuilder.getFormView() == null) {
            buildForm();
        }

        actionsButton.setOnClickListener(v -> {
            // Clicks within 1000 ms of the last accepted one are dropped. Example: clicks at 5000
            // and 5600 ms keep only the first; a click at 6100 ms is accepted, since 6100 − 5000 =
            // 1100.
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) return;
            actionsLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.hideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        //Отслеживаение открытия/закрытия клавиатуры
        View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        // The bottom margin is read through RelativeLayout params, so the button's parent must be
        // a RelativeLayout.
        int buttonMargins = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;
        // The old listeners are removed before new ones are added, so repeated starts never stack
        // duplicate listeners.
        removeKeyboardListeners();
        keyboardLayoutView = activityRootView;
        keyboardLayoutListener = () -> {
            //Фрагмент может быть уже отсоединён
            if(context.getContext() != null)
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonMargins);
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardRecyclerView = recyclerView;
        keyboardScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Called on every scroll so the list position is recomputed against the button,
                // using the same root view and margin as the layout listener.
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonMargins);
            }
        };
        recyclerView.addOnScrollListener(keyboardScrollListener);
    }

    @NonNull
    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    /**
     * Back payments are the documents of type "SystemFastPayBack".
     */
    public boolean isBackPayment() {
        return "SystemFastPayBack".equals(documentType);
    }

    /**
     * The enabled state of the button follows the fill state. On a position change the document is
     * resynced and the label recomputed, because multi-sign mode depends on the payer account.
     */
    @Override
    public void onFormFillStateChanged(boolean isFormFilled, boolean isCurrentPositionChanged) {
        if (actionsButton != null)  {
            actionsButton.setEnabled(isFormFilled);
        }
        if (isCurrentPositionChanged) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            actionsHandler.setDocument(documentHolder.getDocument());
            setupActionsButton();
        }
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // The operation lookup starts only here, once the document and its RefOperationID are
        // known. onRequestDone may build the form before that lookup returns, because isDataReady
        // ignores it.
        sourceDocument = (SbpPayment) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        if (!formState.isStatementDocumentLoaded() && isNeedStatementDoc()) {
            loadStatementDocument();
        }
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle result) {
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        // Without the document the operation cannot be looked up, so there is nothing to wait for.
        formState.setStatementDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberDone(String number) {
        // The number is used only if buildForm still has to create the document.
        formState.setDocumentNumberObtained(true);
        formState.setDocumentNumberRequestDone(true);
        obtainedDocumentNumber = number;
        onRequestDone();
    }

    @Override
    public void onRequestDocumentNumberFailed() {
        // The request is still marked done so isAllRequestsDone can stop waiting; isDataReady then
        // stays false, which ends in the error dialog.
        formState.setDocumentNumberObtained(false);
        formState.setDocumentNumberRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onRequestDone(@NonNull Bundle result, Object data) {
        // Only results of data type 161, the type loadStatementDocument starts, are handled. The
        // first SbpOperation in the list is taken. Any exception while reading the list is caught,
        // leaving statementDoc as it was, and the request still counts as done.
        final int type = result.getInt("WORKER_DATA_TYPE");
        if (type == 161) {
            try {
                List<?> operations = (List<?>) data;
                for (Object operation : operations) {
                    if (operation instanceof SbpOperation) {
                        statementDoc = (SbpOperation) operation;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            formState.setStatementDocumentLoaded(statementDoc != null);
            formState.setStatementDocumentRequestDone(true);
            onRequestDone();
        }
    }

    @Override
    public void onRequestFailed(@NonNull Bundle result, String key, String reason) {
        // Type 161 failures close out the operation request. For any type, the key is shown as a
        // toast while the fragment is attached.
        final int type = result.getInt("WORKER_DATA_TYPE");
        if (type == 161) {
            formState.setStatementDocumentLoaded(false);
            formState.setStatementDocumentRequestDone(true);
            onRequestDone();
        }
        if (context.getContext() != null) {
            DialogUtils.showToast(context.getContext(), key);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The receiver and keyboard listeners are paired with ON_START and ON_STOP; all other
        // events are ignored.
        switch (event) {
            case ON_START:
                drawForm();
                broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                removeKeyboardListeners();
                break;
        }
    }

    @Override
    public void requestDocumentNumber() {
        // The key and the DateTimeCreate parameter share the same creation time; the document type
        // is sent as DocumentName.
        final String key = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker." + documentCreationTime;
        Bundle params = new Bundle();
        params.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        params.putLong("DateTimeCreate", documentCreationTime);
        params.putString("DocumentName", documentType);
        MBSClient.getInstance().getForegroundState().startWorker(context, key, bankData,
                56, params);
    }

    /**
     * With the form view cleared, the next drawForm rebuilds the form if the data is ready.
     */
    public void resetView() {
        formBuilder.setFormView(null);
    }

    @Override
    public void saveState(Bundle outState) {
        // The form is synced before parceling, so restoring yields the typed input. FormState and
        // statementDoc are always written, the latter possibly null, which
        // setupStatementDocFromArgs reads back as not loaded.
        if (documentHolder.getDocument() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            outState.putParcelable("Document", documentHolder.getDocument());
        }
        outState.putParcelable("FormState", formState);
        outState.putParcelable("StatementDoc", statementDoc);
    }

    public void showStatementDocDetails() {
        AppCompatActivity activity = (AppCompatActivity) context.getActivity();
        // Does nothing when the fragment is detached or no operation is known.
        if (activity != null && statementDoc != null) {
            FieldUtils.showSbpOperationSheet(activity, statementDoc);
        }
    }

    /**
     * The flags ending in RequestDone mean a request finished either way; the others record
     * success. Accessors synchronize on this instance, so each single read or write is atomic,
     * although callers such as isAllRequestsDone read several flags one at a time.
     */
    private static class FormState implements Parcelable  {

        private boolean isDocumentNumberObtained;
        private boolean isDocumentNumberRequestDone;
        private boolean isDocumentLoaded;
        private boolean isDocumentRequestDone;
        private boolean isStatementDocumentLoaded;
        private boolean isStatementDocumentRequestDone;

        FormState() {
        }

        private FormState(Parcel in) {
            isDocumentNumberObtained = in.readByte() != 0;
            isDocumentNumberRequestDone = in.readByte() != 0;
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
            isStatementDocumentLoaded = in.readByte() != 0;
            isStatementDocumentRequestDone = in.readByte() != 0;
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
            // The write order must match the read order in the Parcel constructor byte for byte; a
            // new flag must be added at the same position in both.
            dest.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
            dest.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            dest.writeByte((byte) (isStatementDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isStatementDocumentRequestDone ? 1 : 0));
        }

        synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        synchronized boolean isDocumentNumberObtained() {
            return isDocumentNumberObtained;
        }

        synchronized boolean isDocumentNumberRequestDone() {
            return isDocumentNumberRequestDone;
        }

        synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        synchronized boolean isStatementDocumentLoaded() {
            return isStatementDocumentLoaded;
        }

        synchronized boolean isStatementDocumentRequestDone() {
            return isStatementDocumentRequestDone;
        }

        synchronized void setDocumentLoaded(boolean documentLoaded) {
            isDocumentLoaded = documentLoaded;
        }

        synchronized void setDocumentNumberObtained(boolean documentNumberObtained) {
            isDocumentNumberObtained = documentNumberObtained;
        }

        synchronized void setDocumentNumberRequestDone(boolean documentNumberRequestDone) {
            isDocumentNumberRequestDone = documentNumberRequestDone;
        }

        synchronized void setDocumentRequestDone(boolean documentRequestDone) {
            isDocumentRequestDone = documentRequestDone;
        }

        synchronized void setStatementDocumentLoaded(boolean statementDocumentLoaded) {
            isStatementDocumentLoaded = statementDocumentLoaded;
        }

        synchronized void setStatementDocumentRequestDone(boolean statementDocumentRequestDone) {
            isStatementDocumentRequestDone = statementDocumentRequestDone;
        }
    }

}
