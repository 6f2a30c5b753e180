/*
 * Runs the edit form for a cancellation request: background workers load the document being
 * edited, check that a payment can be revoked and fetch a document number, and their callbacks set
 * the flags in FormState. Each callback ends in the private onRequestDone, which builds the form
 * once isDataReady holds, or shows an error dialog and closes the screen once every pending
 * request has finished without the data being ready. Lifecycle ON_START runs drawForm and
 * registers the action-result receiver, and ON_STOP unregisters it. saveState writes FormState and
 * the form-synced document, so a recreated controller can resume without repeating finished
 * requests.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;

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
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.account.DateUtils;
import app.account.DocumentActions;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.DictionaryDataSaver;
import listeners.FieldsListener;

/**
 * Acts as both presenter and worker callback target; it registers itself as a lifecycle observer
 * of the fragment, so the constructor alone wires it up.
 */
public class CancellationRequestEditFormController implements IDocumentEditFormController, DictionaryDataSaver,
        LifecycleEventObserver {
    private final CancellationRequestEditFormBuilder formBuilder;
    private final CancellationRequestDocumentHolder documentHolder;
    private final BaseFragment context;
    /**
     * Outlives recreation: saveState always writes it under "FormState", and the constructor reads
     * it back from there.
     */
    private final FormState formState;
    private final String actionId;
    /**
     * Start of the current day, fixed at construction, and used both for a newly created document
     * and for the document number request.
     */
    private final long documentCreationTime;
    private final ClientProfile bankData;
    private final String bankRecordId;
    /**
     * Set only by onLoadDocumentDone; stays null in NEW mode, so createDocument then receives null
     * as its source.
     */
    private CancellationRequest sourceDocument;
    private final LocalBroadcastManager broadcastManager;
    private final DocumentActionsHandler actionsHandler;
    /**
     * Time of the last click that was accepted, compared against SystemClock.elapsedRealtime for
     * the one-second debounce in drawForm.
     */
    private long actionsLastClickTime = 0L;
    /**
     * Kept in a field so the next drawForm can remove it before adding a new one; drawForm runs on
     * every ON_START.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener recyclerScrollListener;

    public CancellationRequestEditFormController(BaseFragment context, Bundle savedState) {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();
        // A restored controller keeps its request flags, so requests that already finished are not
        // counted as pending again.
        formState = savedState != null ? savedState.getParcelable("FormState") : new FormState();
        actionId = context.getArguments().getString("ActionID");
        // In a fresh EDIT session the number counts as obtained, so isNeedDocumentNumberRequest is
        // false and prepareData never asks for one.
        if (savedState == null && "EDIT".equals(actionId)) {
            formState.setDocumentNumberObtained(true);
        }
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        documentCreationTime = DateUtils.getTodayStart();
        bankRecordId = context.getArguments().getString("BankRecordID");
        // The builder is told at construction whether the form is in revoke mode, meaning the
        // arguments contain "CancelDocument".
        formBuilder = new CancellationRequestEditFormBuilder(bankData, isNeedPaymentRevokeRequest());
        documentHolder = new CancellationRequestDocumentHolder();
        // A document exists here only after recreation; drawForm and onRequestDone then reuse it
        // instead of creating a new one.
        if (savedState != null && savedState.containsKey("Document")) {
            documentHolder.setDocument(savedState.getParcelable("Document"));
        }
        actionsHandler = new DocumentActionsHandler(context, bankData);
        // From here on every ON_START calls drawForm, which either starts the needed requests or
        // builds the form.
        this.context.getLifecycle().addObserver(this);
    }

    private void catchActionResult(ActionScenario actionScenario) {
        // shouldCloseForm closes the screen, with RESULT_OK only for restartable scenarios. A
        // PUT scenario instead writes the returned fields back into the document.
        if (DocumentActions.shouldCloseForm(actionScenario)) {
            if (actionScenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK);
            }
            context.getActivity().finish();
        } else if (actionScenario.containsActionType(ActionType.PUT)) {
            // The PUT fields travel in a bundle stored in the scenario extras under the action
            // type's string name.
            Bundle putData = actionScenario.getExtras().getBundle(ActionType.PUT.toString());
            DocumentActions.restoreDocumentFields(documentHolder.getDocument(), putData);
        }
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * True when every pending request has finished, whether it succeeded or failed. The number
     * condition is skipped outside revoke mode and after a refused revoke, and in NEW mode no
     * document load is awaited.
     */
    private boolean isAllRequestsDone() {
        // Example: EDIT mode, no CancelDocument, load failed. The first term is true because there
        // is no revoke, the second is true for the same reason, and the third is true through
        // isDocumentRequestDone, so this returns true while isDataReady fails on isDocumentLoaded,
        // and the error dialog is shown.
        return (formState.isPaymentRevokeRequestDone() || !isNeedPaymentRevokeRequest()) && (
                formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest() ||
                        !isNeedPaymentRevokeRequest() || !formState.isPaymentRevokeAccepted()) &&
                (formState.isDocumentRequestDone() || "NEW".equals(actionId));
    }

    /**
     * Data is ready when the number request is finished (a failed one also counts), not needed, or
     * outside revoke mode; when the document is loaded or the mode is NEW; and when revoke mode is
     * off or the revoke was accepted.
     */
    private boolean isDataReady() {
        return (formState.isDocumentNumberRequestDone() || !isNeedDocumentNumberRequest() ||
                !isNeedPaymentRevokeRequest()) &&
                (formState.isDocumentLoaded() || "NEW".equals(actionId)) &&
                (formState.isPaymentRevokeAccepted() || !isNeedPaymentRevokeRequest());
    }

    private boolean isNeedDocumentNumberRequest() {
        return !formState.isDocumentNumberObtained();
    }

    /**
     * A number is also needed when the chosen payment belongs to another customer bank record than
     * the document. The document must already exist; requestPaymentRevoke creates it before the
     * worker starts.
     */
    private boolean isNeedDocumentNumberRequest(PaymentOrder paymentOrder) {
        return !formState.isDocumentNumberObtained() ||
                !paymentOrder.getCustomerBankRecordID().equals(documentHolder.getDocument().getCustomerBankRecordID());
    }

    private boolean isNeedPaymentRevokeRequest() {
        return context.getArguments() != null && context.getArguments().containsKey("CancelDocument");
    }

    /**
     * The worker tag is suffixed with the bank record ID; its result comes back through
     * onLoadDocumentDone or onLoadDocumentFailed.
     */
    private void loadDocument() {
        final String workerTag = "com.valritix.mbcphone.threads.worker.CancellationRequestGetDataWorker" + "." +
                bankRecordId;
        final Bundle workerData = new Bundle();
        workerData.putString("BankRecordID", bankRecordId);
        MBSClient.getInstance().getForegroundState().startWorker(context, workerTag, bankData, 89,
                workerData);
    }

    private void onActionsButtonClick() {
        // Copies the current field values into the document first, so the actions dialog works on
        // what the user has typed.
        formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        actionsHandler.setDocument(documentHolder.getDocument());
        actionsHandler.showActionsChooseDialog();
    }

    /**
     * Called after every callback, so it must tolerate being reached while other requests are
     * still pending; in that case neither branch runs and the progress dialog stays open.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            hideProgress();
            CancellationRequest document;
            if (documentHolder.getDocument() == null) {
                // A document restored from saved state is reused; otherwise a new one is built
                // from sourceDocument, which is null in NEW mode.
                document = documentHolder.createDocument(sourceDocument, bankData, documentCreationTime, actionId);
            } else {
                document = documentHolder.getDocument();
            }
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(document, actionId);
            actionsHandler.setDocument(document);
            // The actions button is enabled only when the handler has at least one action for this
            // document.
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());
        } else if (isAllRequestsDone()) {// выводим диалог ошибки при загрузке формы и устанавливаем стандартное поведение кнопок на нем
            hideProgress();
            String errorMsg = context.getString(R.string.error_loading_form_data);
            DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), errorMsg,
                    params -> {
                        // The activity can already be gone by the time the dialog is dismissed, so
                        // finish is guarded.
                        if (context.getActivity() != null) {
                            context.getActivity().finish();
                        }
                    });
        }
    }

    /**
     * Opens a cancellable progress dialog and starts only the requests whose results are still
     * missing, judged from FormState.
     */
    private void prepareData() {
        showProgressWithCancel();
        // In revoke mode a number is requested here only after the revoke was accepted; this
        // covers a restore where the number had not yet arrived.
        if (isNeedDocumentNumberRequest() && isNeedPaymentRevokeRequest() && formState.isPaymentRevokeAccepted()) {
            requestDocumentNumber();
        }
        if (!formState.isDocumentLoaded() && "EDIT".equals(actionId)) {
            loadDocument();
        }
        // A revoke that has not been accepted is requested again, including one that was refused
        // earlier.
        if (!formState.isPaymentRevokeAccepted() && isNeedPaymentRevokeRequest()) {
            requestPaymentRevoke(context.getArguments().getParcelable("CancelDocument"));
        }
    }

    /**
     * Resets the revoke and number flags so readiness waits for the new answer and a fresh number,
     * creates an empty document if there is none so it can travel with the request, and syncs
     * current edits into it when the form is already built.
     */
    private void requestPaymentRevoke(PaymentOrder paymentOrder) {
        formState.setPaymentRevokeAccepted(false);
        formState.setPaymentRevokeRequestDone(false);
        formState.setDocumentNumberObtained(false);
        if (documentHolder.getDocument() == null) {
            documentHolder.createDocument(null, bankData, documentCreationTime, actionId);
        }
        if (formBuilder.getFormView() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        }
        final String workerTag = "com.valritix.mbcphone.threads.worker.CheckRevokeAvailableDataWorker" + "." +
                paymentOrder.getBankRecordId();
        final Bundle workerData = new Bundle();
        workerData.putString("BankRecordID", paymentOrder.getBankRecordId());
        workerData.putString("DocumentType", paymentOrder.getTypeName());
        workerData.putParcelable("CancelDocument", paymentOrder);
        workerData.putParcelable("Document", documentHolder.getDocument());

        // The root view carries the worker tag and this controller under PresenterObjectTag while
        // the revoke worker runs.
        context.getRootView().setTag(workerTag);
        context.getRootView().setTag(R.id.PresenterObjectTag, this);

        MBSClient.getInstance().getForegroundState().startWorker(context, workerTag, bankData, 158, workerData);
    }

    private void showProgress() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Cancelling this dialog finishes the activity, so the user can leave while requests are still
     * running.
     */
    private void showProgressWithCancel() {
        final AppCompatActivity activity = (AppCompatActivity) context.getActivity();
        String dataLoadingInProcess = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText(activity, null, dataLoadingInProcess, true, dialogInterface -> context.getActivity().finish());
    }

    /**
     * Three cases: data not ready starts the requests; data ready with no form view builds the
     * form (for example from saved state); data ready with a built form only rewires the listeners
     * below.
     */
    @Override
    public void drawForm() {
        if (!isDataReady()) {
            prepareData();
        } else if (formBuilder.getFormView() == null) {// документ не нулевой если он приходит из SavedState фрагмента
            if (documentHolder.getDocument() == null) {
                documentHolder.createDocument(sourceDocument, bankData, documentCreationTime, actionId);
            }
            formBuilder.setFormView(context.getRootView());
            formBuilder.buildForm(documentHolder.getDocument(), actionId);
            actionsHandler.setDocument(documentHolder.getDocument());
            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());
        }
        context.getRootView().findViewById(R.id.actionsButton).setOnClickListener(v -> {
            //Prevent double tap
            if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                return;
            }
            actionsLastClickTime = SystemClock.elapsedRealtime();
            Keyboard.clearFocusAndHideKeyboard(context.getActivity());
            onActionsButtonClick();
        });

        final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        final View actionsButton = context.getRootView().findViewById(R.id.actionsButton);

        // The margin is read once per drawForm and captured by both listeners, so the position
        // adjustment always uses the layout's original value.
        int actionsButtonBottomMargin = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;

        // Without removing the previous listener, each ON_START would add another one to the same
        // view tree.
        if (keyboardLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> {
            // Layout callbacks can still arrive after the fragment has detached, so the adjustment
            // runs only while a context exists.
            if (context.getContext() != null) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton,
                        actionsButtonBottomMargin);
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        if (recyclerScrollListener != null) {
            recyclerView.removeOnScrollListener(recyclerScrollListener);
        }
        // Scrolling reapplies the same adjustment as a layout pass, so the list and the actions
        // button stay aligned either way.
        recyclerScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, actionsButtonBottomMargin);
            }
        };
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }

    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    @Override
    public void onLoadDocumentDone(BaseDocument document) {
        // The cast throws ClassCastException if the worker returns a document of any other type.
        sourceDocument = (CancellationRequest) document;
        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle errData) {
        // The request is marked finished but not loaded, so onRequestDone can end in the error
        // dialog.
        formState.setDocumentLoaded(false);
        formState.setDocumentRequestDone(true);
        onRequestDone();
    }

    /**
     * A payment chosen for revoke restarts the revoke request; its progress dialog has no cancel
     * option, unlike the one from prepareData.
     */
    public void onPaymentForRevokeSelected(PaymentOrder paymentOrder) {
        showProgress();
        requestPaymentRevoke(paymentOrder);
    }

    @Override
    public void onRequestDocumentNumberDone(String docNumber) {
        formState.setDocumentNumberObtained(true);
        formState.setDocumentNumberRequestDone(true);
        // With the form built, the number goes straight to the field listener; before that it is
        // stored in the document and readiness is checked again.
        if (formBuilder.getFormView() != null) {
            hideProgress();
            formBuilder.getFieldsListener().updateDocumentNumber(docNumber);
        } else {
            documentHolder.updateDocumentNumber(docNumber);
            onRequestDone();
        }
    }

    @Override
    public void onRequestDocumentNumberFailed() {
        // A failed request still counts as finished, and isDataReady accepts a finished request,
        // so the form can still be built without a number.
        formState.setDocumentNumberObtained(false);
        formState.setDocumentNumberRequestDone(true);
        onRequestDone();
    }

    /**
     * Success callback of the revoke worker.
     */
    @Override
    public void onRequestDone(Bundle doneData, Object requestDoneExtra) {
        formState.setPaymentRevokeAccepted(true);
        formState.setPaymentRevokeRequestDone(true);
        PaymentOrder paymentOrder = doneData.getParcelable("CancelDocument");
        // Computed before the document is filled, so the comparison uses the document's previous
        // customer bank record ID; requestDocumentNumber then reads the new one, so it must run
        // after the fill.
        boolean needRequestDocNumber = isNeedDocumentNumberRequest(paymentOrder);
        if (formBuilder.getFormView() != null) {
            formBuilder.getFieldsListener().onDictionaryItemChosen(doneData);
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
        } else {
            documentHolder.fillDocumentByPayment(paymentOrder, doneData.getString("PaymentData"));
        }
        if (needRequestDocNumber) {
            requestDocumentNumber();
        } else {
            onRequestDone();
        }
    }

    @Override
    public void onRequestFailed(Bundle doneData, String errorMsg, String reason) {
        // Marked finished but not accepted. Example: NEW mode with CancelDocument;
        // isAllRequestsDone is then true through !isPaymentRevokeAccepted and NEW, while
        // isDataReady is false, so the error dialog appears when no form exists.
        formState.setPaymentRevokeRequestDone(true);
        hideProgress();
        DialogUtils.showToast(context.getContext(), errorMsg);
        if (formBuilder.getFormView() != null) {
            // With the form already built only the chosen cancel document is cleared, and the form
            // stays open.
            formBuilder.getFieldsListener().resetCancelDocument();
        } else {
            onRequestDone();
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                drawForm();
                // Action results are received only between ON_START and ON_STOP; results broadcast
                // while stopped are not delivered to this controller.
                broadcastManager.registerReceiver(pendingActionResultListener, new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                broadcastManager.unregisterReceiver(pendingActionResultListener);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a document to exist: the worker tag uses its cancel document number, and the request
     * sends its customer bank record ID together with the creation time.
     */
    @Override
    public void requestDocumentNumber() {
        final String workerTag = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker" + "." +
                documentHolder.getDocument().getCancelDocNumber();
        final Bundle workerData = new Bundle();
        workerData.putString("CustomerBankRecordId", documentHolder.getDocument().getCustomerBankRecordID());
        workerData.putLong("DateTimeCreate", documentCreationTime);
        workerData.putString("DocumentName", "CancellationRequest");
        MBSClient.getInstance().getForegroundState().startWorker(context, workerTag, bankData, 56, workerData);
    }

    @Override
    public void saveState(Bundle saveState) {
        // The document is saved only once the form has been built, after the field values are
        // copied into it.
        if (documentHolder.getDocument() != null && formBuilder.getFormView() != null) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            saveState.putParcelable("Document", documentHolder.getDocument());
        }
        saveState.putParcelable("FormState", formState);
    }

    /**
     * Six request flags. Each *RequestDone flag means that request finished either way, and its
     * partner flag records success. Accessors are synchronized.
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
        private boolean isDocumentNumberObtained = false;// получен ли номер документа
        private boolean isDocumentNumberRequestDone = false;// завершился ли запрос номера документа
        private boolean isDocumentLoaded = false;// был ли успешно загружен документ для редактирования
        private boolean isDocumentRequestDone = false;// завершился ли запрос на загрузку документа для редактирования
        private boolean isPaymentRevokeAccepted = false;// принял ли сервер данные для режима отзыва платежа
        private boolean isPaymentRevokeRequestDone = false;// завершился ли запрос данных для режима отзыва платежа

        public FormState() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them; reordering either side
         * alone would shift every flag.
         */
        private FormState(Parcel in) {
            isDocumentNumberObtained = in.readByte() != 0;
            isDocumentNumberRequestDone = in.readByte() != 0;
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
            isPaymentRevokeAccepted = in.readByte() != 0;
            isPaymentRevokeRequestDone = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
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

        public synchronized boolean isPaymentRevokeAccepted() {
            return isPaymentRevokeAccepted;
        }

        public synchronized boolean isPaymentRevokeRequestDone() {
            return isPaymentRevokeRequestDone;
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

        public synchronized void setPaymentRevokeAccepted(boolean paymentRevokeAccepted) {
            isPaymentRevokeAccepted = paymentRevokeAccepted;
        }

        public synchronized void setPaymentRevokeRequestDone(boolean paymentRevokeRequestDone) {
            isPaymentRevokeRequestDone = paymentRevokeRequestDone;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
            dest.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
            dest.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            dest.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            dest.writeByte((byte) (isPaymentRevokeAccepted ? 1 : 0));
            dest.writeByte((byte) (isPaymentRevokeRequestDone ? 1 : 0));
        }
    }

    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The scenario arrives in the "ACTION_SCENARIO" extra of the "ActionResult" broadcast
            // registered in onStateChanged.
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
}
