/*
 * Drives the edit form for a payment order. On start it launches background worker requests for
 * dictionaries, a document number, the stored document, the receiver's bank by BIC and a
 * traffic-light check of the receiver by INN, each only when the action id and the server's
 * reported capabilities call for it. Each completion callback records its outcome in the shared
 * FormState flags and then calls onRequestDone. That method builds the form once isDataReady
 * holds, or shows an error and closes the screen when every request has ended without the needed
 * data. After the form exists, the same callbacks update its fields listener instead, and
 * FormState, the held document and the check data are saved so a recreated controller skips
 * requests whose success flags survived.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.account.DocumentActions;
import app.util.DialogUtils;
import app.util.TrafficLightHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.valritix.mbcphone.interfaces.ITrafficLightManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.MessageGroups;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import listeners.DocumentLoadListener;
import listeners.FieldsListener;
import listeners.FormFieldsSource;

/**
 * Заявка на перевод средств в рублях. Контроллер формы.
 */

public class PaymentEditFormController implements
        IDocumentEditFormController, ITrafficLightManager, DocumentLoadListener, FormFieldsSource, LifecycleEventObserver {

    /**
     * The hosting fragment: it supplies the launch arguments, the root view, the activity for
     * dialogs and results, and the context passed to every worker start.
     */
    private final BaseFragment context;
    /**
     * Local event bus on which "ActionResult" broadcasts arrive; the receiver is registered on it
     * only between ON_START and ON_STOP.
     */
    private final LocalBroadcastManager broadcastManager;

    /**
     * Progress flags for every request, restored from the saved bundle when present, so
     * prepareData skips requests that already succeeded before recreation.
     */
    private final FormState formState;

    /**
     * Action id from the arguments; compared against strings such as "NEW", "EDIT",
     * "REPEAT_PAYMENT", "BACK_PAYMENT", "NEW_FROM_PHOTO" and "NEW_FROM_TEMPLATE" to choose which
     * requests run and how the document is built.
     */
    private final String actionId;
    private final ClientProfile bankData;
    /**
     * Start of today, fixed at construction; the same value is sent with the document number
     * request and given to createDocument, so both use one date.
     */
    private final long documentCreationTime;
    private final int paymentType; // тип документа
    private final StatementDoc statementDoc; // операция, на основе которой создается документ
    /**
     * May be null; it is added to the document request only when set.
     */
    private final String bankRecordId;
    private final PaymentEditFormBuilder formBuilder;
    private final PaymentDocumentHolder documentHolder;

    /**
     * Set from the "RecognizedDocument" argument for a photo action, or replaced by the loaded
     * document in onLoadDocumentDone; its receiver BIC and INN drive the bank lookup and the
     * traffic-light check.
     */
    private PaymentOrder sourceDocument; // исходный документ (шаблон, возврат или с фотографии)
    /**
     * Holds a number that arrived before the form was built; once the form exists, new numbers go
     * straight to the fields listener instead.
     */
    private String obtainedDocumentNumber;
    /**
     * Traffic-light result received before the form existed; handed to the builder at build time
     * and saved across recreation.
     */
    private Bundle receiverCheckData;
    /**
     * Bank dictionary row from the BIC request; null when the request returned no item, which
     * leaves isReceiverBankLoaded false.
     */
    private ContentValues receiverBank;

    /**
     * Capability flags read once from the user session. Without search support REPEAT_PAYMENT
     * loads no document; without the check or counterpart support the matching request methods
     * return without starting a worker.
     */
    private final boolean isSearchByParamsSupported;
    private boolean isRemoteCorrespAddSupported;
    private final boolean isRemoteCorrespCheckSupported;
    private final boolean isCounterpartDataLoadingSupported;
    private final PaymentOrderActionsHandler actionsHandler;

    /**
     * Elapsed-realtime of the last accepted tap on the actions button; taps less than a second
     * after it are dropped.
     */
    private long actionsLastClickTime = 0;

    /**
     * Kept so the next drawForm can remove the previous listeners before adding new ones, leaving
     * one of each after repeated ON_START events.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView.OnScrollListener keyboardScrollListener;

    /**
     * Reads launch arguments and restores saved state; the keys "FormState", "Document" and
     * "RECEIVER_CHECK_DATA" are the ones saveState writes.
     */
    public PaymentEditFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        broadcastManager = MBSClient.getInstance().getEventBus();

        // With no saved state every flag starts false, so the first drawForm issues every request
        // this action needs.
        formState = savedInstanceState != null
                ? (FormState) savedInstanceState.getParcelable("FormState")
                : new FormState();

        actionId = context.getArguments().getString("ActionID");
        bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
        documentCreationTime = DateUtils.getTodayStart();
        bankRecordId = context.getArguments().getString("BankRecordID");
        paymentType = context.getArguments().getInt("PaymentType");
        statementDoc = context.getArguments().getParcelable("StatementDoc");

        formBuilder = new PaymentEditFormBuilder(bankData);
        documentHolder = new PaymentDocumentHolder();

        // A restored document lets drawForm build the form directly from the holder once
        // isDataReady holds, without creating a new document.
        if (savedInstanceState != null && savedInstanceState.containsKey("Document")) {
            documentHolder.setDocument((PaymentOrder) savedInstanceState.getParcelable("Document"));
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("RECEIVER_CHECK_DATA")) {
            receiverCheckData = savedInstanceState.getBundle("RECEIVER_CHECK_DATA");
        }

        // The recognised document becomes the source only for a photo action; for other actions
        // sourceDocument stays null until a document loads.
        if ("NEW_FROM_PHOTO".equals(actionId) && context.getArguments().containsKey("RecognizedDocument")) {
            sourceDocument = context.getArguments().getParcelable("RecognizedDocument");
        }

        // Requires version 3.0 of the PaymentOrder get method; isNeedDocumentRequest checks this
        // flag for REPEAT_PAYMENT.
        isSearchByParamsSupported = MBSClient.getInstance().getUserSession().hasVersionInfoWithVersion(
                "document", "PaymentOrder", "get", "3.0");

        isRemoteCorrespAddSupported = MBSClient.getInstance().getUserSession().hasVersionInfo(
                "dictionary", "remotecorresp", "add40");

        isRemoteCorrespCheckSupported = MBSClient.getInstance().getUserSession().hasVersionInfo(
                "dictionary", "remotecorresp", "check");

        isCounterpartDataLoadingSupported = MBSClient.getInstance().getUserSession().hasVersionInfo(
                "dictionary", "remotecorresp", "req");

        actionsHandler = new PaymentOrderActionsHandler(context, bankData);

        // Registered after every field is set, because the ON_START handling calls drawForm, which
        // reads them all.
        context.getLifecycle().addObserver(this);
    }

    /**
     * shouldCloseForm closes the screen, setting RESULT_OK first when the scenario is
     * restartable. A PUT scenario keeps the screen open, restores the returned fields into the
     * held document and passes the validation result to the form, which may be null.
     */
    private void catchActionResult(ActionScenario actionScenario) {
        if (DocumentActions.shouldCloseForm(actionScenario)) {
            if (actionScenario.isRestartable()) {
                context.getActivity().setResult(Activity.RESULT_OK); // Код завершения активити
            }
            context.getActivity().finish();
        } else if (actionScenario.containsActionType(ActionType.PUT)) {
            Bundle builderExtras = actionScenario.getExtras()
                    .getBundle(ActionType.PUT.toString());

            // The held document is updated before the validation result is passed on;
            // builderExtras can be null here, and the null check below guards only the validation
            // lookup.
            DocumentActions.restoreDocumentFields(documentHolder.getDocument(), builderExtras);

            MessageGroups validationResult = null;
            if (builderExtras != null) {
                validationResult = (MessageGroups) builderExtras.getSerializable("VALIDATION_RESULT");
            }

            formBuilder.onValidationResult(validationResult);
        }
    }

    /**
     * Проверяет, загружены ли все данные.
     */
    private boolean isDataReady() {
        // Each resource counts as ready when it is not needed or is settled. Dictionaries must
        // have loaded. The number request must be finished unless the action is EDIT. A failed
        // document request still counts, and the receiver bank may have failed for REPEAT_PAYMENT,
        // BACK_PAYMENT or NEW_FROM_PHOTO. The traffic-light check only has to have finished.
        // Example: with NEW and failed dictionaries the result is false even if every other
        // request succeeded.
        return formState.isDictionariesLoaded() &&
                (formState.isDocumentNumberRequestDone()
                        || !isNeedDocumentNumberRequest()) &&
                (formState.isDocumentLoaded()
                        || !isNeedDocumentRequest() ||
                        (isNeedDocumentRequest() && !formState.isDocumentLoaded()
                                && formState.isDocumentRequestDone())) &&
                (!isNeedReceiverBank() // при загрузке банка получателя не стоит учитывать ошибки загрузки
                        || (isNeedReceiverBank() && formState.isReceiverBankLoaded())
                        || isLoadReceiverBankUncriticalError()) &&
                (!isNeedReceiverCheck()
                        || (isNeedReceiverCheck() &&
                        (formState.isReceiverCheckDone() || formState.isReceiverCheckRequestDone())));
    }

    /**
     * Проверяет, завершены ли все запросы (успешно или с ошибкой).
     */
    private boolean isAllRequestsDone() {
        // Unlike isDataReady, failures count as finished: dictionaries and the receiver bank only
        // need their request to have ended. The receiver check also counts as finished when the
        // document request failed, since the check that onLoadDocumentDone would start then never
        // runs. True here with isDataReady false makes onRequestDone show the loading error.
        return formState.isDictionariesRequestDone() &&
                (formState.isDocumentNumberRequestDone()
                        || !isNeedDocumentNumberRequest()) &&
                (formState.isDocumentLoaded()
                        || !isNeedDocumentRequest() ||
                        (isNeedDocumentRequest() && !formState.isDocumentLoaded()
                                && formState.isDocumentRequestDone())) &&
                (!isNeedReceiverBank()
                        || (isNeedReceiverBank() && formState.isReceiverBankRequestDone())) &&
                (!isNeedReceiverCheck()
                        || (isNeedReceiverCheck() &&
                        (formState.isReceiverCheckRequestDone()
                                || (formState.isDocumentRequestDone() && !formState.isDocumentLoaded()))));
    }

    /**
     * При некоторых действиях некорректно полученные данные о банке получателя не должны быть критическими
     */
    private boolean isLoadReceiverBankUncriticalError() {
        // True only after the bank request ended without an item, and only for the three listed
        // actions; for them isDataReady lets the form build with receiverBank null.
        return ("REPEAT_PAYMENT".equals(actionId) || "BACK_PAYMENT".equals(actionId)
                || "NEW_FROM_PHOTO".equals(actionId)) &&
                formState.isReceiverBankRequestDone() && !formState.isReceiverBankLoaded();
    }

    /**
     * Проверяет необходимость загрузки документа.
     */
    private boolean isNeedDocumentRequest() {
        // A document is fetched for every action except NEW, NEW_FROM_PHOTO and BACK_PAYMENT.
        // REPEAT_PAYMENT needs one only when search by parameters is supported. Example: EDIT or
        // NEW_FROM_TEMPLATE gives true; REPEAT_PAYMENT without that support gives false, so no
        // document worker starts.
        return !"NEW".equals(actionId) && !"NEW_FROM_PHOTO".equals(actionId) && !"BACK_PAYMENT".equals(actionId)
                && (!"REPEAT_PAYMENT".equals(actionId)
                || ("REPEAT_PAYMENT".equals(actionId) && isSearchByParamsSupported));
    }

    /**
     * Проверяет необходимость загрузки номера документа.
     */
    private boolean isNeedDocumentNumberRequest() {
        // Only EDIT keeps its existing number; every other action asks for a new one.
        return !"EDIT".equals(actionId);
    }

    /**
     * Проверяет, необходимости загрузки БИК банка получателя.
     */
    private boolean isNeedReceiverBank() {
        // True when either the operation's value or the source document's receiver BIC is
        // non-empty; false only when both are absent or empty. Because onLoadDocumentDone sets
        // sourceDocument later, the answer can change from false to true after a document loads.
        return !((statementDoc == null || TextUtils.isEmpty(statementDoc.getKpp())) &&
                (sourceDocument == null || TextUtils.isEmpty(sourceDocument.getReceiverBic())));
    }

    /**
     * Проверяет необходимость выполнить запрос светофора.
     */
    private boolean isNeedReceiverCheck() {
        // Needs server support, traffic-light access and an action with a receiver to check (a
        // document to load, an operation or a photo), and no finished check yet. Once
        // setReceiverCheckDone(true) is called it turns false, which is how prepareData and the
        // readiness checks stop waiting for it.
        return isRemoteCorrespCheckSupported && TrafficLightHelper.hasTrafficLightAccess()
                && (isNeedDocumentRequest()
                || "REPEAT_PAYMENT".equals(actionId) || "BACK_PAYMENT".equals(actionId)
                || "NEW_FROM_PHOTO".equals(actionId))
                && !formState.isReceiverCheckDone();
    }

    /**
     * Загружает словари.
     */
    private void loadDictionaries() {
        // A non-juridical customer gets a smaller dictionary set: no CustomerKPP, SalaryAccount or
        // Tooltip.
        final boolean isSimpleClient = !bankData.getCustomer(AccountUtils.getCurrentCustomerId()).isJuridical();

        final String threadId = "com.valritix.mbcphone.threads.worker.SilentDictionaryLoaderDataWorker."
                + AccountUtils.getCurrentAccountId();

        Bundle dictionaryLoaderWorkerArgs = new Bundle();
        ArrayList<String> dictionarySet = new ArrayList<>();
        dictionarySet.add("PaySendType");
        dictionarySet.add("NDSCalculationType");
        // Example: paymentType 2, NEW, juridical customer requests PaySendType,
        // NDSCalculationType, RemoteCorresp, CustomerKPP, SalaryAccount and Tooltip. Example:
        // paymentType 1 with NEW requests only PaySendType and NDSCalculationType, plus Tooltip
        // for a juridical customer.
        if (paymentType != 1 || "REPEAT_PAYMENT".equals(actionId) || "BACK_PAYMENT".equals(actionId)) {
            dictionarySet.add("RemoteCorresp");
            if (!isSimpleClient) {
                dictionarySet.add("CustomerKPP");
                if (paymentType == 2) {
                    dictionarySet.add("SalaryAccount");
                }
            }
        }
        if (!isSimpleClient) {
            dictionarySet.add("Tooltip");
        }
        dictionaryLoaderWorkerArgs.putString("DocumentName", "PaymentOrder");
        dictionaryLoaderWorkerArgs.putStringArrayList("DictionarySet", dictionarySet);

        MBSClient.getInstance().getForegroundState().startWorker(
                context, threadId, bankData, 62, dictionaryLoaderWorkerArgs);
    }

    /**
     * Загружает документ заявки.
     */
    private void loadDocument() {
        // The thread id combines the worker name with the current customer id and the action id.
        String threadId = "com.valritix.mbcphone.threads.worker.PaymentGetDataWorker."
                + AccountUtils.getCurrentCustomerId() + "." + actionId;

        Bundle requestParams = new Bundle();

        if (bankRecordId != null) {
            requestParams.putString("BankRecordID", bankRecordId);
        }
        // IsTemplate is true only for NEW_FROM_TEMPLATE; every other action sends false.
        requestParams.putBoolean("IsTemplate", "NEW_FROM_TEMPLATE".equals(actionId));
        requestParams.putString("ActionID", actionId);

        // For REPEAT_PAYMENT the document is searched by values read from statementDoc, which is
        // dereferenced without a check and so must be present for this action.
        if ("REPEAT_PAYMENT".equals(actionId)) {
            Bundle searchParams = new Bundle();
            searchParams.putString("Date", statementDoc.getReceiverBankName());
            searchParams.putString("DocumentNumber", statementDoc.getTitle());
            searchParams.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
            searchParams.putString("PayerAccount", statementDoc.getDocumentNumber());
            searchParams.putString("ReceiverAccount", statementDoc.getReceiverAccount());
            // The amount is sent as its String.valueOf text, not as a number.
            searchParams.putString("DocumentAmount", String.valueOf(statementDoc.getAmount()));
            requestParams.putBundle("SearchParams", searchParams);
        }

        MBSClient.getInstance().getForegroundState()
                .startWorker(context, threadId, bankData, 81, requestParams);
    }

    /**
     * Загружает информацию о банке получателя.
     */
    private void loadReceiverBank() {
        // For the four listed actions the BIC is read from sourceDocument; for the others it is
        // read from the operation.
        String bic;
        if ("NEW_FROM_PHOTO".equals(actionId) || "EDIT".equals(actionId)
                || "ADD".equals(actionId) || "NEW_FROM_TEMPLATE".equals(actionId)) {
            bic = sourceDocument.getReceiverBic();
        } else {
            // операция
            bic = statementDoc.getKpp();
        }

        // An empty BIC starts no worker, so no bank callback arrives for it.
        if (!TextUtils.isEmpty(bic)) {
            // Passes false, so no plain progress dialog is opened from the loading path.
            requestBankRuDataByBIC(bic, false);
        }
    }

    /**
     * Actions open only when no NDS message dialog is showing and either the document status is 0
     * or the form passes checkControls. The form data is copied into the document first, so the
     * handler sees the current values.
     */
    private void onActionsButtonClick() {
        if (!formBuilder.getFieldsListener().isNDSMessageDialogShowing() &&
                (documentHolder.getDocument().getStatus() == 0 || formBuilder.getFieldsListener().checkControls())) {
            formBuilder.syncStructureWithFormData(documentHolder.getDocument()); //обновляем структуру данными формы
            actionsHandler.setDocument(documentHolder.getDocument());
            actionsHandler.showActionsChooseDialog();
        }
    }

    /**
     * Runs after every request outcome recorded before the form exists. Whenever data is ready,
     * the holder creates the document from whatever has arrived: source document, obtained number,
     * creation time, type, profile, action id, operation and receiver bank. The form is then built
     * from that document.
     */
    private void onRequestDone() {
        if (isDataReady()) {
            PaymentOrder document = documentHolder.createDocument(sourceDocument, obtainedDocumentNumber,
                    documentCreationTime, paymentType, bankData, actionId, statementDoc, receiverBank);
            formBuilder.setFormView(context.getRootView());


            formBuilder.setReceiverCheckData(receiverCheckData);
            formBuilder.buildForm(document, actionId);

            actionsHandler.setDocument(document);
            View view = context.getRootView();
            // The actions button is enabled only when the handler reports at least one action for
            // this document.
            view.findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());
        }

        // The loading dialog closes when the form is ready or when every request has ended even
        // with failures; while any request is still running it stays up.
        if (isDataReady() || isAllRequestsDone()) {
            hideProgress();

            if (isDataReady()) {
                // при успешной загрузке подставляем переданные в аргументах данные корреспондента
                final Bundle newArgs = context.getArguments();
                // A correspondent row passed in the arguments is given to the fields listener's
                // RemoteCorresp dictionary callback, with null as the second argument.
                if (newArgs != null && newArgs.containsKey("REMOTE_CORRESP_DICTIONARY_ITEM_DATA")) {
                    ContentValues newRowData = newArgs.getParcelable("REMOTE_CORRESP_DICTIONARY_ITEM_DATA");
                    formBuilder.getFieldsListener().dictionaryCallback("RemoteCorresp", null, newRowData);
                }

            } else {
                // Every request has ended but required data is missing; dismissing this tooltip
                // finishes the activity.
                String message = context.getString(R.string.error_loading_form_data);
                DialogUtils.showTooltipWithListener((AppCompatActivity) context.getActivity(), message,
                        args -> context.getActivity().finish());
            }
        }
    }

    /**
     * Starts only the requests whose result is still missing and needed. Each request-done flag is
     * cleared first, so the readiness checks wait for the new answer. Cancelling the loading
     * dialog finishes the activity.
     */
    private void prepareData() {
        showProgressWithCancel();

        if (!formState.isDictionariesLoaded()) {
            formState.setDictionariesRequestDone(false);
            loadDictionaries();
        }

        if (!formState.isDocumentNumberObtained() && isNeedDocumentNumberRequest()) {
            formState.setDocumentNumberRequestDone(false);
            requestDocumentNumber();
        }

        if (!formState.isDocumentLoaded() && isNeedDocumentRequest()) {
            formState.setDocumentRequestDone(false);
            loadDocument();
        }

        // REPEAT_PAYMENT is left out here; onLoadDocumentDone starts the bank lookup once a
        // document arrives.
        if (!formState.isReceiverBankLoaded() && isNeedReceiverBank() && !"REPEAT_PAYMENT".equals(actionId)) {
            formState.setReceiverBankRequestDone(false);
            loadReceiverBank();
        }

        // The INN comes from the operation for REPEAT_PAYMENT and BACK_PAYMENT and from the
        // recognised document for NEW_FROM_PHOTO. Other actions leave it null here, and
        // onLoadDocumentDone reads it from the loaded document.
        if (!formState.isReceiverCheckDone() && isNeedReceiverCheck()) {
            String inn = null;
            switch (actionId) {
                case "REPEAT_PAYMENT":
                case "BACK_PAYMENT":
                    if (statementDoc != null && !TextUtils.isEmpty(statementDoc.getPayerInn())) {
                        inn = statementDoc.getPayerInn();
                    } else if (statementDoc != null) {
                        // An operation without an INN has nothing to check: as for a photo, the
                        // check is marked done, so readiness no longer waits for it.
                        formState.setReceiverCheckDone(true);
                    }
                    break;
                case "NEW_FROM_PHOTO":
                    if (sourceDocument != null && !TextUtils.isEmpty(sourceDocument.getReceiverInn())) {
                        inn = sourceDocument.getReceiverInn();
                    } else {
                        formState.setReceiverCheckDone(true);
                    }
                    break;
            }

            // The request flag is cleared only when a check actually starts, so readiness then
            // waits for onCheckRemoteCorrespRequestDone.
            if (!TextUtils.isEmpty(inn)) {
                formState.setReceiverCheckRequestDone(false);
                requestCheckRemoteCorresp(inn);
            }
        }
    }

    /**
     * Plain progress dialog without a cancel action, used by the single requests further down.
     */
    private void showProgress() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) context.getActivity());
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }

    /**
     * Loading dialog for the initial requests; its cancel action finishes the activity.
     */
    private void showProgressWithCancel() {
        String message = context.getString(R.string.data_loading_in_process);
        DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(), null,
                message, true, args -> context.getActivity().finish());
    }

    /**
     * Runs on every ON_START. Before data is ready it starts loading, and onRequestDone builds the
     * form later. When data is ready but no view is attached, for example after recreation with a
     * saved document, it builds the form from the held document. Either way it then rewires the
     * actions button and the keyboard listeners.
     */
    @Override
    public void drawForm() {
        if (!isDataReady()) {
            prepareData();
        } else if (formBuilder.getFormView() == null) {
            formBuilder.setFormView(context.getRootView());

            formBuilder.setReceiverCheckData(receiverCheckData);
            formBuilder.buildForm(documentHolder.getDocument(), actionId);

            actionsHandler.setDocument(documentHolder.getDocument());

            context.getRootView().findViewById(R.id.actionsButton).setEnabled(actionsHandler.isActionsListNotEmpty());
        }
        context.getRootView().findViewById(R.id.actionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // защита от повторного нажатия
                if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
                    return;
                }
                actionsLastClickTime = SystemClock.elapsedRealtime();
                // Focus is cleared and the keyboard hidden before onActionsButtonClick copies the
                // form data into the document.
                Keyboard.clearFocusAndHideKeyboard(context.getActivity());
                onActionsButtonClick();
            }
        }); //кнопка — показать действия

        final View activityRootView = context.getActivity().findViewById(R.id.activityRoot);
        final RecyclerView recyclerView = context.getRootView().findViewById(R.id.recyclerView);
        final View actionsButton = context.getRootView().findViewById(R.id.actionsButton);
        // The button's bottom margin is read once here and passed to every later position
        // adjustment.
        int buttonBottomMargin = ((RelativeLayout.LayoutParams) actionsButton.getLayoutParams()).bottomMargin;

        // The previous layout listener is removed first, so repeated drawForm calls leave one
        // registered.
        if (keyboardLayoutListener != null) {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = () -> {
                    // Skips the adjustment once the fragment has no context or the list has no
                    // layout manager.
                    if (context.getContext() != null && recyclerView.getLayoutManager() != null) {
                        Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
                    }
                };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // The same replacement for the scroll listener, so each scroll triggers one adjustment.
        if (keyboardScrollListener != null) {
            recyclerView.removeOnScrollListener(keyboardScrollListener);
        }
        keyboardScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        Keyboard.adjustRecyclerPosition(activityRootView, recyclerView, actionsButton, buttonBottomMargin);
                    }
                };
        ((RecyclerView) context.getRootView().findViewById(R.id.recyclerView)).addOnScrollListener(keyboardScrollListener);
    }

    public PaymentOrderActionsHandler getActionsHandler() {
        return actionsHandler;
    }

    /**
     * The callbacks below use a null listener as the sign that the form has not been built yet.
     */
    @Override
    public FieldsListener getFieldsListener() {
        return formBuilder.getFieldsListener();
    }

    public boolean isRemoteCorrespAddSupported() {
        return isRemoteCorrespAddSupported;
    }

    /**
     * With a form present, the result only updates the traffic light and closes progress, and a
     * null result changes nothing else. Before the form exists, the result is stored for
     * buildForm. The check then counts as done only if a bundle came back, while the request is
     * marked finished either way.
     */
    @Override
    public void onCheckRemoteCorrespRequestDone(Bundle resultData) {
        if (formBuilder.getFieldsListener() != null) {
            hideProgress();

            if (resultData != null) {
                formBuilder.getFieldsListener().setTrafficLight(resultData);
            }
        } else {
            receiverCheckData = resultData;
            formState.setReceiverCheckDone(resultData != null);
            formState.setReceiverCheckRequestDone(true);

            onRequestDone();
        }
    }

    @Override
    public void onCounterpartDataRequestDone(Bundle resultData) {
        if (resultData != null) {
            formBuilder.getFieldsListener().onContractorDataReceived(resultData);
        }
        hideProgress();
    }

    @Override
    public void onLinkRemoteCorrespRequestDone(String url) {
        hideProgress();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            context.startActivity(intent);
        }
    }

    @Override
    public void onLoadDictionariesDone(Bundle resultData) {
        formState.setDictionariesLoaded(true);
        formState.setDictionariesRequestDone(true);

        onRequestDone();
    }

    @Override
    public void onLoadDictionariesFailed(Bundle resultData) {
        formState.setDictionariesLoaded(false);
        formState.setDictionariesRequestDone(true);

        onRequestDone();
    }

    @Override
    public void onLoadDocumentDone(BaseDocument baseDocument) {
        // The loaded document replaces any earlier source and becomes the basis for
        // createDocument.
        sourceDocument = (PaymentOrder) baseDocument;

        formState.setDocumentLoaded(true);
        formState.setDocumentRequestDone(true);

        // Runs only without an operation, since operation-based actions took their INN in
        // prepareData. A document of payment type 1 or one without an INN skips the check and
        // marks it both done and finished.
        if (isNeedReceiverCheck() && (statementDoc == null) ) {
            String inn = sourceDocument.getReceiverInn();
            boolean anotherBankType = sourceDocument.getPaymentType() == 1;

            if (!TextUtils.isEmpty(inn) && !anotherBankType) {
                requestCheckRemoteCorresp(inn);
            } else {
                formState.setReceiverCheckDone(true);
                formState.setReceiverCheckRequestDone(true);
            }
        }

        // sourceDocument is now set, so its BIC may make the bank lookup needed for the first
        // time.
        if (isNeedReceiverBank()) {
            loadReceiverBank();
        }

        onRequestDone();
    }

    @Override
    public void onLoadDocumentFailed(Bundle resultData) {
        if (formBuilder.getFormView() == null) {
            formState.setDocumentLoaded(false);
            formState.setDocumentRequestDone(true);

            if (isNeedReceiverBank()) {
                loadReceiverBank();
            }

            onRequestDone();
        } else {
            hideProgress();
        }
    }

    public void onRequestBankRuDataByBICDone(Bundle resultData) {
        // resultData is read without a null check, so the worker must deliver a bundle. The bank
        // counts as loaded only if a DictionaryItemData row came back.
        receiverBank = resultData.getParcelable("DictionaryItemData");
        formState.setReceiverBankLoaded(receiverBank != null);
        formState.setReceiverBankRequestDone(true);

        // With a form present, it closes progress and asks the fields listener to recheck the
        // correspondent account; otherwise it feeds the readiness check.
        if (formBuilder.getFieldsListener() != null) {
            hideProgress();
            formBuilder.getFieldsListener().checkRemoteCorrespCorrAccount();
        } else {
            onRequestDone();
        }
    }

    @Override
    public void onRequestDocumentNumberDone(String documentNumber) {
        // The flags are set in both branches. With a built form the number goes straight into it;
        // otherwise it waits in obtainedDocumentNumber for createDocument.
        formState.setDocumentNumberObtained(true);
        formState.setDocumentNumberRequestDone(true);

        if (formBuilder.getFieldsListener() != null) {
            formBuilder.getFieldsListener().updateDocumentNumber(documentNumber);
        } else {
            obtainedDocumentNumber = documentNumber;
            onRequestDone();
        }
    }

    @Override
    public void onRequestDocumentNumberFailed() {
        if (formBuilder.getFormView() == null) {
            formState.setDocumentNumberObtained(false);
            formState.setDocumentNumberRequestDone(true);

            onRequestDone();
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
                drawForm();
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
     * Запрос данных банка получателя по БИК.
     */
    public void requestBankRuDataByBIC(String bic, boolean showProgress) {
        // The loading path passes false; true opens the plain progress dialog, which
        // onRequestBankRuDataByBICDone closes once a form exists.
        if (showProgress) {
            showProgress();
        }

        // The thread id is keyed by the BIC itself rather than by customer.
        String threadId = "com.valritix.mbcphone.threads.worker.SilentBankRuFullDataWorker." + bic;

        Bundle workerParams = new Bundle();
        workerParams.putString("DictionaryName", "BankRu");
        workerParams.putString("BIC", bic);

        MBSClient.getInstance().getForegroundState().startWorker(context, threadId,
                bankData, 97, workerParams);
    }

    /**
     * Запрос проверки данных получателя с помощью светофора.
     */
    @Override
    public void requestCheckRemoteCorresp(String inn) {
        // Returns without starting a worker when the server lacks the check; the loading callers
        // only reach here when isNeedReceiverCheck already required that support.
        if (!isRemoteCorrespCheckSupported) {
            return;
        }

        // Progress is shown only once the form exists; during loading the cancelable loading
        // dialog is already up.
        if (formBuilder.getFieldsListener() != null) {
            showProgress();
        }

        String threadId = "com.valritix.mbcphone.threads.worker.RemoteCorrespCheckDataWorker." + inn;

        Bundle workerParams = new Bundle();
        workerParams.putString("INN", inn);

        MBSClient.getInstance().getForegroundState().startWorker(context, threadId,
                bankData, 105, workerParams);
    }

    /**
     * Запрос данных контрагента по ИНН.
     */
    @Override
    public void requestCounterpartData(String inn) {
        // Returns before showProgress, so no dialog is opened that no callback would close.
        if (!isCounterpartDataLoadingSupported) {
            return;
        }

        showProgress();
        String threadId = "com.valritix.mbcphone.threads.worker.GetCounterpartDataWorker."
                + AccountUtils.getCurrentCustomerId();

        Bundle workerParams = new Bundle();
        workerParams.putString("INN", inn);

        MBSClient.getInstance().getForegroundState().startWorker(context, threadId,
                bankData, 114, workerParams);
    }

    /**
     * Запрос получения номера документа.
     */
    @Override
    public void requestDocumentNumber() {
        // Sends the customer id and documentCreationTime, the same creation time later given to
        // createDocument.
        String threadId = "com.valritix.mbcphone.threads.worker.DocumentNumberDataWorker."
                + AccountUtils.getCurrentCustomerId();

        Bundle requestParams = new Bundle();
        requestParams.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        requestParams.putLong("DateTimeCreate", documentCreationTime);
        requestParams.putString("DocumentName", "PaymentOrder");

        MBSClient.getInstance().getForegroundState()
                .startWorker(context, threadId, bankData, 56, requestParams);
    }

    /**
     * Запрос ссылки по ИНН получателя.
     */
    @Override
    public void requestLinkRemoteCorresp(String inn) {
        // Progress stays up until onLinkRemoteCorrespRequestDone closes it, whatever link comes
        // back.
        showProgress();

        String threadId = "com.valritix.mbcphone.threads.worker.RemoteCorrespLinkDataWorker." + inn;

        Bundle workerParams = new Bundle();
        workerParams.putString("INN", inn);

        MBSClient.getInstance().getForegroundState().startWorker(context, threadId,
                bankData, 106, workerParams);
    }

    @Override
    public void saveState(Bundle outState) {
        if (documentHolder.getDocument() != null) {
            if (formBuilder.getFormView() != null) //если контроллер ещё не нарисовал форму, не будем обновлять документ данными из неё
                formBuilder.syncStructureWithFormData(documentHolder.getDocument());
            outState.putParcelable("Document", documentHolder.getDocument());
        }

        outState.putParcelable("FormState", formState);

        if (receiverCheckData != null) {
            outState.putBundle("RECEIVER_CHECK_DATA", receiverCheckData);
        }
    }

    /**
     * Five pairs of flags, one pair per resource: one flag for a successful result and one for the
     * request having ended either way. The synchronized accessors make writes from callbacks on
     * different threads visible to the readiness checks.
     */
    private static class FormState implements Parcelable {
        public static final Parcelable.Creator<FormState> CREATOR = new Parcelable.Creator<FormState>() {
            @Override
            public FormState createFromParcel(Parcel in) {
                return new FormState(in);
            }

            @Override
            public FormState[] newArray(int size) {
                return new FormState[size];
            }
        };
        private boolean isDictionariesLoaded = false;
        private boolean isDictionariesRequestDone = false;
        private boolean isDocumentNumberObtained = false;
        private boolean isDocumentNumberRequestDone = false;
        private boolean isDocumentLoaded = false;
        private boolean isDocumentRequestDone = false;
        private boolean isReceiverBankLoaded = false;
        private boolean isReceiverBankRequestDone = false;
        private boolean isReceiverCheckDone = false;
        private boolean isReceiverCheckRequestDone = false;

        public FormState() {
        }

        /**
         * Reads the flags in the same order writeToParcel writes them; any new flag must go at the
         * same position in both methods.
         */
        private FormState(Parcel in) {
            isDictionariesLoaded = in.readByte() != 0;
            isDictionariesRequestDone = in.readByte() != 0;
            isDocumentNumberObtained = in.readByte() != 0;
            isDocumentNumberRequestDone = in.readByte() != 0;
            isDocumentLoaded = in.readByte() != 0;
            isDocumentRequestDone = in.readByte() != 0;
            isReceiverBankLoaded = in.readByte() != 0;
            isReceiverBankRequestDone = in.readByte() != 0;
            isReceiverCheckDone = in.readByte() != 0;
            isReceiverCheckRequestDone = in.readByte() != 0;
        }

        public synchronized boolean isDictionariesLoaded() {
            return isDictionariesLoaded;
        }

        public synchronized void setDictionariesLoaded(boolean dictionariesLoaded) {
            isDictionariesLoaded = dictionariesLoaded;
        }

        public synchronized boolean isDictionariesRequestDone() {
            return isDictionariesRequestDone;
        }

        public synchronized void setDictionariesRequestDone(boolean dictionariesRequestDone) {
            isDictionariesRequestDone = dictionariesRequestDone;
        }

        public synchronized boolean isDocumentLoaded() {
            return isDocumentLoaded;
        }

        public synchronized void setDocumentLoaded(boolean documentLoaded) {
            isDocumentLoaded = documentLoaded;
        }

        public synchronized boolean isDocumentNumberObtained() {
            return isDocumentNumberObtained;
        }

        public synchronized void setDocumentNumberObtained(boolean documentNumberObtained) {
            isDocumentNumberObtained = documentNumberObtained;
        }

        public synchronized boolean isDocumentNumberRequestDone() {
            return isDocumentNumberRequestDone;
        }

        public synchronized void setDocumentNumberRequestDone(boolean documentNumberRequestDone) {
            isDocumentNumberRequestDone = documentNumberRequestDone;
        }

        public synchronized boolean isDocumentRequestDone() {
            return isDocumentRequestDone;
        }

        public synchronized void setDocumentRequestDone(boolean documentRequestDone) {
            isDocumentRequestDone = documentRequestDone;
        }

        public synchronized boolean isReceiverBankLoaded() {
            return isReceiverBankLoaded;
        }

        public synchronized void setReceiverBankLoaded(boolean receiverBankLoaded) {
            isReceiverBankLoaded = receiverBankLoaded;
        }

        public synchronized boolean isReceiverBankRequestDone() {
            return isReceiverBankRequestDone;
        }

        public synchronized void setReceiverBankRequestDone(boolean receiverBankRequestDone) {
            isReceiverBankRequestDone = receiverBankRequestDone;
        }

        public synchronized boolean isReceiverCheckDone() {
            return isReceiverCheckDone;
        }

        public synchronized void setReceiverCheckDone(boolean receiverCheckDone) {
            isReceiverCheckDone = receiverCheckDone;
        }

        public synchronized boolean isReceiverCheckRequestDone() {
            return isReceiverCheckRequestDone;
        }

        public synchronized void setReceiverCheckRequestDone(boolean receiverCheckRequestDone) {
            isReceiverCheckRequestDone = receiverCheckRequestDone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeByte((byte) (isDictionariesLoaded ? 1 : 0));
            out.writeByte((byte) (isDictionariesRequestDone ? 1 : 0));
            out.writeByte((byte) (isDocumentNumberObtained ? 1 : 0));
            out.writeByte((byte) (isDocumentNumberRequestDone ? 1 : 0));
            out.writeByte((byte) (isDocumentLoaded ? 1 : 0));
            out.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
            out.writeByte((byte) (isReceiverBankLoaded ? 1 : 0));
            out.writeByte((byte) (isReceiverBankRequestDone ? 1 : 0));
            out.writeByte((byte) (isReceiverCheckDone ? 1 : 0));
            out.writeByte((byte) (isReceiverCheckRequestDone ? 1 : 0));
        }
    }

    /**
     * Receives ActionResult broadcasts while started and passes their ACTION_SCENARIO extra to
     * catchActionResult.
     */
    private final BroadcastReceiver pendingActionResultListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            catchActionResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
}
