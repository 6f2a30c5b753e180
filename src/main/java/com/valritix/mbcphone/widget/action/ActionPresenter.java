/*
 * Runs a multi-step document action, such as sign, send, save, forward, print or rename, for one
 * document or a selection, over a shared ActionScenario taken from the flow manager. Each callback
 * (view, geolocation, key provider, dialog result or operation result) merges its data into the
 * current action's bundle in the scenario extras, keyed by the action type's toString, and then
 * calls proceed. proceed reads the current action, step and stored counters or statuses, and then
 * advances the scenario, halts with an error, or shows the final result. refreshView then handles
 * the new step: a step with an action id gets a progress dialog and a server request through the
 * flow manager, and any other step gets a dialog, unless a single crypto profile can be picked
 * automatically. The result of a server request comes back through onOperationResult, which merges
 * it and calls proceed again.
 */
package com.valritix.mbcphone.widget.action;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.listener.ListenerRegistry;
import app.work.PendingWorkResult;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.toolset.location.GeolocationManager;
import com.valritix.mbcphone.widget.action.model.ActionDialog;
import com.valritix.mbcphone.widget.action.model.ActionFilter;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionStepType;
import com.valritix.mbcphone.widget.action.model.ActionType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The three listener interfaces let view, geolocation and key provider callbacks arrive here, and
 * most of them end by calling proceed so the flow keeps moving.
 */
public class ActionPresenter implements ActionView.ActionViewListener, GeolocationManager.Listener, PCKeyProvider.KeyProviderListener {

    /**
     * This is the single place state is kept between callbacks: the current action and step, the
     * operation name, the selection mode and the extras bundle of per-action data that every
     * helper below reads.
     */
    private final ActionScenario scenario;

    /**
     * Receives all UI output: dialogs, errors, result messages, the loading state, and files to
     * print or share.
     */
    private final ActionHandler view;

    /**
     * Starts server requests for steps that carry an action id, using the step's request code.
     */
    private final ActionFlowManager service;

    public ActionPresenter(ActionHandler view) {
        this.view = view;
        // The scenario is fetched once here, so every later read goes to the object that
        // getScenario returned at construction.
        this.service = MBSClient.getInstance().getWidgetActions();
        this.scenario = service.getScenario();
    }

    /**
     * Picks the action id placed in the base bundle. For example, SIGN_AND_SEND whose scenario has
     * a confirm action gives "SIGN" on PUT or SIGN and "SEND" on SEND, and SAVE_AND_FORWARD on
     * FORWARD gives "DOCUMENT_FORWARD". Every other combination, including SIGN_AND_SEND without
     * confirm actions, falls through to the operation name itself.
     */
    private String resolveActionId(){
        ActionType actionType = scenario.getCurrentAction().getType();
        switch (scenario.getOperation()){
            case "SAVE_AND_FORWARD":
                if (actionType == ActionType.FORWARD) {
                    return "DOCUMENT_FORWARD";
                }
                break;
            case "SIGN_AND_SEND":
                if (isSignAndSend()){
                    if (actionType == ActionType.PUT || actionType == ActionType.SIGN) {
                        return "SIGN";
                    } else if (actionType == ActionType.SEND) {
                        return "SEND";
                    }
                }
            break;
        }
        return scenario.getOperation();
    }

    private boolean isSupportedAuthType(ConfirmationMethod type) {
        // In multi-select mode only SMS-type methods are accepted, while otherwise any method for
        // which requiresConfirmation is true passes; checkAuthType turns a false here into an
        // error.
        return scenario.getSelectionMode() == ActionScenario.SelectionMode.SELECTION ? PaymentFormatUtils.isSmsType(type) : PaymentFormatUtils.requiresConfirmation(type);
    }

    private boolean isEditForm() {
        // Only the edit-form mode can give true.
        boolean isEditForm = scenario.getFormMode() == ActionScenario.FormMode.EDIT_FORM;
        String documentType = scenario.getDocumentType();
        // Sign-and-send of a fast-pay document is never treated as an edit form. For example,
        // EDIT_FORM with SIGN_AND_SEND and "SystemFastPay" gives false, the same with
        // "OutgoingInvoice" gives true, and any other operation in EDIT_FORM gives true.
        return isEditForm && (!"SIGN_AND_SEND".equals(scenario.getOperation()) || (
                !"SystemFastPay".equals(documentType) &&
                !"SystemFastPayBack".equals(documentType)));
    }

    /**
     * Used only by shouldAutoComplete in selection mode, to decide whether a finished multi-select
     * run counts as done. It reads counters from the current action's bundle, so that bundle must
     * already exist. Operations not listed below return false, so their result is reported as not
     * done.
     */
    private boolean hasRequiredCounts(){
        ActionType type = scenario.getCurrentAction().getType();
        ActionStepType stepType = scenario.getCurrentStep().getType();
        Bundle log = scenario.getExtras().getBundle(type.toString());
        int v = log.getInt("SUCCESS_COUNT", 0);

        switch (scenario.getOperation()){
            case "SIGN":
            case "ACCEPT":
                // SIGN and ACCEPT count only on the main step of a SIGN action with at least one
                // success.
                return (type == ActionType.SIGN && stepType == ActionStepType.MAIN && v > 0);
            case "SEND":
            case "COMPLETE":
            case "REFUSE":
                return (stepType == ActionStepType.MAIN && v > 0);
            case "SIGN_AND_SEND":
                // In SIGN_AND_SEND without confirm actions, the main sign step counts if anything
                // was signed or sent. For example, SIGNED_COUNT 0 and SENT_COUNT 3 gives true, and
                // with confirm actions only a SEND main step with SUCCESS_COUNT above 0 counts.
                int u = log.getInt("SIGNED_COUNT", 0);
                int w = log.getInt("SENT_COUNT", 0);
                return (isSignAndSend() ?
                        (type == ActionType.SEND && stepType == ActionStepType.MAIN && v > 0) :
                        (type == ActionType.SIGN && stepType == ActionStepType.MAIN && (u > 0 || w > 0)));
        }

        return false;
    }

    /**
     * True in multi-select mode when the main sign step has recorded neither a success nor a
     * signed document yet. proceed uses it to stop with a not-done result, and buildResultMessage
     * uses it to label the message as a plain sign.
     */
    private boolean isFirstSignPending(){
        ActionType type = scenario.getCurrentAction().getType();
        ActionStepType stepType = scenario.getCurrentStep().getType();

        Bundle log = scenario.getExtras().getBundle(type.toString());
        int v = log.getInt("SUCCESS_COUNT", 0);
        int w = log.getInt("SIGNED_COUNT", 0);

        // Both counters default to 0 when absent, so a bundle with neither key counts as nothing
        // signed.
        return (scenario.getSelectionMode() == ActionScenario.SelectionMode.SELECTION && (type == ActionType.SIGN && stepType == ActionStepType.MAIN && v == 0 && w == 0));
    }

    /**
     * True when signing is about to get its data for signature with a Pay Control method while
     * ElbeTor is not in online mode. The AuthType checked here is the one onCryptoKeySelected
     * stored earlier in this action's bundle.
     */
    private boolean needsElbeTorKey(){
        ActionType type = scenario.getCurrentAction().getType();
        ActionStepType stepType = scenario.getCurrentStep().getType();
        Bundle log = scenario.getExtras().getBundle(type.toString());

        return (type == ActionType.SIGN && stepType == ActionStepType.DATA_FOR_SIGN &&
                log.getSerializable("AuthType") == ConfirmationMethod.PAY_CONTROL &&
                    !MBSClient.getInstance().getElbeTor().isOnlineMode());
    }

    /**
     * Single-document counterpart of isFirstSignPending: the main sign step ends the flow whenever
     * the stored Status is anything other than 6. A missing Status reads as 0, which also ends the
     * flow.
     */
    private boolean isSingleDocumentSignPending(){
        ActionType type = scenario.getCurrentAction().getType();
        ActionStepType stepType = scenario.getCurrentStep().getType();
        int status = scenario.getExtras().getBundle(type.toString()).getInt("Status");
        return (scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT && type == ActionType.SIGN && stepType == ActionStepType.MAIN && status != 6);
    }

    /**
     * Проверяет выполнено ли контрольное условие успешного завершения плана действий
     */
    private boolean shouldAutoComplete(){
        // In single-document mode scenario completion alone decides the result, while in selection
        // mode the success counters must also pass hasRequiredCounts.
        return (scenario.isComplete()
                && (scenario.getSelectionMode() != ActionScenario.SelectionMode.SELECTION || hasRequiredCounts()));
    }

    /**
     * A SIGN_AND_SEND operation without CONFIRM_SIGN or CONFIRM_SEND actions gives false, so the
     * sign-and-send branches in proceed, hasRequiredCounts and resolveActionId are skipped for it.
     */
    private boolean isSignAndSend(){
        return (
                (scenario.containsActionType(ActionType.CONFIRM_SIGN) || scenario.containsActionType(ActionType.CONFIRM_SEND)) &&
                        "SIGN_AND_SEND".equals(scenario.getOperation()));
    }

    /**
     * Central step function, called after every callback that supplies data. While the scenario is
     * unfinished it decides from the current action and step whether to stop with a result, hand
     * off to a per-action handler or advance. Once the scenario is complete, it only reports the
     * result.
     */
    private void proceed(){
        if (!scenario.isComplete()) {
            ActionType type = scenario.getCurrentAction().getType();
            ActionStepType stepType = scenario.getCurrentStep().getType();
            // May be null for an action with no stored data yet; the branches below that read it
            // rely on earlier callbacks having filled it.
            Bundle log = scenario.getExtras().getBundle(type.toString());

            switch (type) {
                case SIGN:
                    // This check comes first, so a ElbeTor key that cannot be used stops the
                    // flow before any result or step change.
                    if (needsElbeTorKey()) {
                        view.showError(DocumentActions.getElbeTorOkMessage(), true);
                        return;
                    }
                    // Multi-select sign-and-send where nothing is signed yet ends as not done,
                    // before the single-document check below.
                    if (isSignAndSend()) {
                        if (isFirstSignPending()) {
                            showResult(false);
                            return;
                        }
                    }
                    // Single-document sign-and-send ends as done while the sign status is anything
                    // other than 6, instead of moving on to the send action.
                    if (isSignAndSend()) {
                        if (isSingleDocumentSignPending()) {
                            showResult(true);
                            return;
                        }
                    }
                    // SIGN_GET_PAM_SEND also stops as done on the main sign step unless the status
                    // is 6.
                    if ("SIGN_GET_PAM_SEND".equals(scenario.getOperation()) && stepType == ActionStepType.MAIN) {
                        if (log.getInt("Status") != 6) {
                            showResult(true);
                            return;
                        }
                    }
                    scenario.advanceThrough();
                    break;
                case LOCATION_CHECK:
                    // LOCATION_CHECK and PUT return straight after their handlers, because each
                    // handler does its own refreshView or shows its own result.
                    handleLocation(stepType, log);
                    return;
                case PUT:
                    handlePut(stepType, log);
                    return;
                case SBP_GET_PAM_AND_SHOW_INFO:
                    // DIFF_RESULT 0 jumps ahead with SBP_CONTROLS passed to advanceThrough. A
                    // missing key defaults to 1 and falls through into the plain advance of the
                    // default case.
                    if (log.getInt("DIFF_RESULT", 1) == 0) {
                        scenario.advanceThrough(ActionStepType.SBP_CONTROLS);
                        break;
                    }
                    //иначе продолжаем по стандартному сценарию
                default:
                    scenario.advanceThrough();
                    break;
            }
            // Reached only after an advance, so the view is redrawn for the new current step.
            refreshView();
        }
        else {
            // The done flag shown to the user depends on completion and, in selection mode, on the
            // success counters.
            showResult(shouldAutoComplete());
        }
    }

    /**
     * Handles a chosen crypto profile, whether picked by the user or by autoSelectProfile. An
     * unsupported key type shows an error and leaves the scenario untouched.
     */
    private void onCryptoKeySelected(CryptoKeyInfo alias) {
        if (!checkAuthType(alias.getKeyType())) {
            return;
        }

        ActionType type = scenario.getCurrentAction().getType();
        Bundle signData;
        // Reuses the existing bundle when there is one, so data stored earlier for this action is
        // kept alongside the profile fields.
        if (scenario.getExtras().containsKey(type.toString())){
            signData = scenario.getExtras().getBundle(type.toString());
        }
        else{
            signData = new Bundle();
        }
        signData.putString("AuthProfileUID", alias.getAlias());
        // The AuthType stored here is what needsElbeTorKey later compares with PAY_CONTROL.
        signData.putSerializable("AuthType", alias.getKeyType());
        if (alias.getKeyType() == ConfirmationMethod.PAY_CONTROL) {//записываем в Bundle имя ключа, выбранного для подписи
            signData.putString("PC_KEY_ID", alias.getDescription());
        }
        // Writing the bundle back is what attaches a newly created one; without it the fields
        // above would be lost.
        scenario.getExtras().putBundle(type.toString(), signData);

        //для ключа Pay Control показываем диалог доступа к ключу
        if (type != ActionType.REMOVE_SIGN && alias.getKeyType() == ConfirmationMethod.PAY_CONTROL && MBSClient.getInstance().getElbeTor().isOnlineMode()) {
            Bundle bundle = new Bundle();
            bundle.putString("PC_KEY_ID", alias.getDescription());
            view.showDialog(ActionDialog.PC_KEY_ACCESS, bundle);
        } else {
            proceed();
        }
    }

    /**
     * MAIN advances only when the stored IsAllowOperation flag is true. A missing flag reads as
     * false, so the flow stops with a geolocation error and no redraw. REQUEST_LOCATION always
     * advances, and any other step returns with the view unchanged.
     */
    private void handleLocation(ActionStepType stepType, Bundle log){
        switch (stepType){
            case MAIN:
                if (log.getBoolean("IsAllowOperation")) {
                    scenario.advanceThrough();
                }
                else {
                    view.showError(DocumentActions.getGeoError2Message(), false);
                    return;
                }
                break;
            case REQUEST_LOCATION:
                scenario.advanceThrough();
                break;
            default:
                return;
        }
        refreshView();
    }

    /**
     * Drives the save (PUT) action through its main, controls and force steps. Unlisted steps
     * return without a redraw.
     */
    private void handlePut(ActionStepType stepType, Bundle log){
        switch (stepType){
            case MAIN:
                // With no server controls (null or empty string), advanceThrough receives
                // CONTROLS_CONFIRM and FORCE instead of the plain advance used when controls are
                // present.
                if (TextUtils.isEmpty(log.getString("ServerControls"))) {
                    scenario.advanceThrough(ActionStepType.CONTROLS_CONFIRM, ActionStepType.FORCE);
                    // If that advance finishes the scenario, the result is shown at once and
                    // refreshView is skipped.
                    if (scenario.isComplete()){
                        showResult(shouldAutoComplete());
                        return;
                    }
                }
                else{
                    scenario.advanceThrough();
                }
                break;
            case CONTROLS_CONFIRM:
            case SBP_CONTROLS:
                scenario.advanceThrough();
                break;
            case FORCE:
                // On the FORCE step, status 39 ends the flow as done, while any other status
                // advances.
                if (log.getInt("Status") == 39) {
                    showResult(true);
                    return;
                }
                else{
                    scenario.advanceThrough();
                }
                break;
            default:
                return;
        }
        refreshView();
    }

    /**
     * A step with an action id is a server step: the same bundle is shown in the progress dialog
     * and sent with the request. A step without one needs input, so a dialog is shown unless a
     * profile was picked automatically.
     */
    private void refreshView(){
        if (scenario.getCurrentStep().getActionId() != null){
            Bundle message = buildProgressBundle();
            view.showDialog(ActionDialog.PROGRESS, message);
            sendProgress(message);
        }
        else{
            // autoSelectProfile returns true when it did not select. When it did select,
            // onCryptoKeySelected has already moved the flow on, and showing a dialog here as well
            // would be redundant.
            if (autoSelectProfile()) {//если автовыбор не сработал
                ActionDialog dialog = resolveDialogType();
                view.showDialog(dialog, buildDialogArgs(dialog));
            }
        }
    }

    private void sendProgress(Bundle message){
        // Request code and action id both come from the current step, so this must run before
        // anything advances the scenario.
        service.startAction(scenario.getCurrentStep().getRequestCode(), scenario.getCurrentStep().getActionId(), message);
    }

    /**
     * Builds the arguments for the chosen dialog; several dialog types get an empty bundle.
     */
    private Bundle buildDialogArgs(ActionDialog dialog){
        ActionType type = scenario.getCurrentAction().getType();
        Bundle log = scenario.getExtras().getBundle(type.toString());
        Bundle args = new Bundle();

        switch (dialog){
            case ACTION_FIX:
                // For ACTION_FIX, later putAll calls overwrite equal keys, so confirm values win
                // over the stored log, which wins over the base bundle.
                args.putAll(buildBaseBundle());
                args.putAll(log);
                args.putAll(buildConfirmBundle());
                break;
            case GEOLOCATION:
                break;
            case PROGRESS:
                break;
            case CONTROLS_CONFIRM:
                args.putString("ServerControls", log.getString("ServerControls"));
                break;
            case HARD_CONTROLS_ALERT:
                args.putString("ServerControls", log.getString("ServerControls"));
                break;
            case INPUT_NAME_DIALOG:
                args.putAll(buildRenameBundle());
                break;
            case SELECT_FORWARD_FORMAT_DIALOG:
                break;
            case SELECT_FORWARD_FORMAT_SBP_DIALOG:
                break;
            case SBP_EDIT_PREVIEW:
                break;
            case SBP_PAM_CONFIRM:
            case SBP_PAM_ERROR_ALERT:
                // Missing PAM or INN become empty strings, and a missing DIFF_RESULT becomes 1
                // before the values are passed to the SBP dialog filler.
                String pam = log.getString("PAM", "");
                String inn = log.getString("INN", "");
                int res = log.getInt("DIFF_RESULT", 1);
                boolean isError = (dialog == ActionDialog.SBP_PAM_ERROR_ALERT);
                DocumentActions.fillSbpPamDialog(scenario.getDocument(), isError, pam, inn, res, args);
                break;
            case PC_KEY_ACCESS:
                break;
            case SELECT_SIGN_TYPE_DIALOG:
                String msg = getDialogTitle();
                // The title is set only for confirm actions; for others getDialogTitle returns
                // null and no Title key is added.
                if (msg != null) {
                    args.putString("Title", msg);
                }
                List<CryptoKeyInfo> profiles = getProfiles();
                // Copied into an ArrayList because Bundle.putParcelableArrayList accepts only that
                // type.
                args.putParcelableArrayList("Profiles", new ArrayList<>(profiles));
                break;
        }
        return args;
    }

    /**
     * Bundle sent with a server request and shown in the progress dialog: the base keys, then the
     * current action's stored data when present, then keys specific to the action type.
     */
    private Bundle buildProgressBundle(){
        ActionType type = scenario.getCurrentAction().getType();
        Bundle log = scenario.getExtras().getBundle(type.toString());
        Bundle args = new Bundle();
        args.putAll(buildBaseBundle());
        if (log != null) {
            args.putAll(log);
        }

        switch (type){
            case LOCATION_CHECK:
                break;
            case FORWARD:
                // The format bundle is built from the stored Format string, so the FORWARD bundle
                // is expected to exist here.
                args.putAll(DocumentActions.buildFormatBundle(log.getString("Format")));
                if ("SAVE_AND_FORWARD".equals(scenario.getOperation())){
                    // For SAVE_AND_FORWARD the PUT bundle is merged last, so its keys override
                    // equal keys from the forward data and the format bundle.
                    log = scenario.getExtras().getBundle(ActionType.PUT.toString());
                    args.putAll(log);
                }
                break;
            case SIMPLE:
                break;
            case VERIFY_SIGN:
                break;
            case CONFIRM_SIGN:
            case CONFIRM_SEND:
                args.putAll(buildConfirmBundle());
                break;
            case SIGN:
            case SEND:
                args.putAll(buildConfirmBundle());
                break;
            case PRINT_FORM:
                // The flag is passed as the string "1", not as a boolean.
                args.putString("IsPNG", "1");
                break;
            case DOWNLOAD_AND_SHARE_FILE:
                if ("SystemFastPayQR".equals(scenario.getDocumentType())){
                    args.putString("CustomerBankRecordId", scenario.getDocument().getCustomerBankRecordID());
                    args.putString("BankRecordID", scenario.getDocument().getBankRecordId());
                    String mediaType = scenario.getDocument().getStringValue("MediaType");
                    String name = scenario.getDocument().getStringValue("QrcName");
                    // A QR document with an empty or missing QrcName falls back to the localized
                    // qr string as its name.
                    args.putString("Name", TextUtils.isEmpty(name) ? MBSClient.getInstance().getString(R.string.qr) : name);
                    args.putString("TYPE", mediaType);
                }
                break;
            case SBP_GET_PAM_AND_SHOW_INFO:
                args.putString("CustomerBankRecordId", scenario.getDocument().getCustomerBankRecordID());
                // BankRecordID comes from the SIGN bundle when the scenario has a SIGN action,
                // otherwise from the PUT bundle. If that bundle is absent the document's own id is
                // used, and if it exists without the key an empty string is sent.
                Bundle tb = scenario.getExtras().getBundle(scenario.containsActionType(ActionType.SIGN) ? ActionType.SIGN.toString() : ActionType.PUT.toString());
                args.putString("BankRecordID", tb != null ? tb.getString("BankRecordID", "") : scenario.getDocument().getBankRecordId());
                args.putString("DocumentType", scenario.getDocumentType());
                break;
            case SAVE_WITH_NAME:
                if ("SystemFastPayQR".equals(scenario.getDocumentType())) {
                    args.putString("CustomerBankRecordId", scenario.getDocument().getCustomerBankRecordID());
                    args.putString("BankRecordID", scenario.getDocument().getBankRecordId());
                }
                break;
        }
        return args;
    }

    /**
     * Only SAVE_TO_TEMPLATE, and RENAME of a QR document, fill arguments; any other operation gets
     * an empty bundle.
     */
    private Bundle buildRenameBundle(){
        Bundle args = new Bundle();
        switch (scenario.getOperation()) {
            case "SAVE_TO_TEMPLATE":
                String msg = MBSClient.getInstance().getString(R.string.EnterTemplateName);
                args.putString("Title", msg);
                // For templates the same prompt serves as both title and hint, with the
                // DocumentActions.MAX_LENGTH limit.
                args.putString("Hint", msg);
                args.putInt("MAX_LENGTH", DocumentActions.MAX_LENGTH);
                break;
            case "RENAME":
                if ("SystemFastPayQR".equals(scenario.getDocumentType())) {
                    String title = MBSClient.getInstance().getString(R.string.enterNewName);
                    String name = MBSClient.getInstance().getString(R.string.qr);
                    String currentName = scenario.getDocument().getStringValue("QrcName");
                    args.putString("Title", title);
                    args.putString("Hint", name);
                    // The current name is pre-filled only when it is not empty; otherwise the
                    // input starts blank with the qr hint.
                    if (!TextUtils.isEmpty(currentName)){
                        args.putString("Text", currentName);
                    }
                    args.putInt("MAX_LENGTH", DocumentActions.DEFAULT_LIMIT);
                }
                break;
        }
        return args;
    }

    /**
     * Строит сообщение с результатом операции при множественном выборе документов
     */
    private String buildResultMessage(){
        // Multi-select result text. SIGN and SIMPLE use the operation name, but "SIGN" while the
        // first sign in sign-and-send is pending. For SEND in sign-and-send, the counters of both
        // actions are merged into one bundle; for example, 5 signed, 1 not signed, 4 sent and 1
        // not sent give SIGNED_COUNT 5, UNSIGNED_COUNT 1, SENT_COUNT 4 and UNSENT_COUNT 1. Other
        // action types give null, so showResult only toggles loading.
        ActionType type = scenario.getCurrentAction().getType();
        Bundle logObject = scenario.getExtras().getBundle(type.toString());
        String opName;
        switch (type){
            case SIGN:
            case SIMPLE:
                opName = scenario.getOperation();
                if (isFirstSignPending() && isSignAndSend()){//первое подписание
                    opName = "SIGN";
                }
                return DocumentActions.buildMultiResultMessage(opName, logObject);
            case SEND:
                opName = scenario.getOperation();
                if (isSignAndSend()) {
                    Bundle signData = scenario.getExtras().getBundle(ActionType.SIGN.toString());
                    // Counters missing from either bundle default to 0.
                    int signedCount = signData.getInt("SUCCESS_COUNT", 0);
                    int unsignedCount = signData.getInt("FAIL_COUNT", 0);
                    int sentCount = logObject.getInt("SUCCESS_COUNT", 0);
                    int unsentCount = logObject.getInt("FAIL_COUNT", 0);
                    Bundle merged = new Bundle();
                    merged.putInt("SIGNED_COUNT", signedCount);
                    merged.putInt("UNSIGNED_COUNT", unsignedCount);
                    merged.putInt("SENT_COUNT", sentCount);
                    merged.putInt("UNSENT_COUNT", unsentCount);
                    return DocumentActions.buildMultiResultMessage(opName, merged);
                }
                return DocumentActions.buildMultiResultMessage(opName, logObject);
        }
        return null;
    }

    /**
     * Appends a newline after every line, the last included. For example, ["a", "b"] gives
     * "a\nb\n", and an empty list gives an empty string.
     */
    private String joinLines(List<String> lines){
        StringBuilder sb = new StringBuilder();
        for (String line : lines){
            sb.append(line);sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Single-document result text, or null for action types not listed.
     */
    private String resolveMessage(boolean sbpPayment){
        ActionType type = scenario.getCurrentAction().getType();
        String msg = null;
        switch (type){
            case SAVE_WITH_NAME:
            case SIMPLE:
                msg = DocumentActions.getActionResultMessage(scenario.getOperation(), scenario.getDocumentType());
                break;
            case PUT:
            case REMOVE_SIGN:
            case SIGN:
            case SEND:
                if (sbpPayment){
                    // For an SBP payment, the PAM comes from the SBP bundle when one was stored,
                    // otherwise null is passed to the description builder.
                    Bundle pamBundle = scenario.getExtras().getBundle(ActionType.SBP_GET_PAM_AND_SHOW_INFO.toString());
                    String pam = pamBundle != null ? pamBundle.getString("PAM") : null;
                    msg = DocumentActions.buildTransferDescription(scenario.getDocument(), pam);
                }
                else {
                    // The status is read from the current action's bundle, and SEND_NO_SIGN is
                    // reported as a SEND result whatever the current action is.
                    int status = scenario.getExtras().getBundle(type.toString()).getInt("Status");
                    type = "SEND_NO_SIGN".equals(scenario.getOperation()) ? ActionType.SEND : type;
                    msg = DocumentActions.getResultMessage(type, scenario.getDocumentType(), status);
                }
                break;
        }

        return msg;
    }

    /**
     * Profiles are fetched only on the SELECT_CRYPTO_PROFILE step, and the step check comes before
     * size(), so a null list is never read. For example, one profile on SIGN is selected
     * automatically and false is returned; two profiles, or REMOVE_SIGN with one profile, return
     * true so the caller shows the dialog.
     */
    private boolean autoSelectProfile(){
        ActionStepType stepType = scenario.getCurrentStep().getType();
        ActionType type = scenario.getCurrentAction().getType();
        List<CryptoKeyInfo> profiles = stepType == ActionStepType.SELECT_CRYPTO_PROFILE ? getProfiles() : null;
        boolean selected = (type != ActionType.REMOVE_SIGN && stepType == ActionStepType.SELECT_CRYPTO_PROFILE && profiles.size() == 1);

        if (selected) {
            onCryptoKeySelected(profiles.get(0));
        }
        return !selected;
    }

    /**
     * Reports an unsupported method to the user and returns the verdict, so the caller only needs
     * to stop on false.
     */
    private boolean checkAuthType(ConfirmationMethod authType){
        boolean valid = isSupportedAuthType(authType);
        if (!valid){
            view.showError(MBSClient.getInstance().getString(R.string.auth_type_not_supported), false);
        }
        return valid;
    }

    /**
     * done is passed on to the view. An SBP payment result needs done, single-document mode, a
     * fast-pay document type, and either a SEND action or the SIGN_AND_SEND operation. A null
     * message only sets the loading state to done.
     */
    private void showResult(boolean done){
        boolean sbpPayment = done && scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT &&
                ("SystemFastPay".equals(scenario.getDocumentType()) || "SystemFastPayBack".equals(scenario.getDocumentType())) &&
                (scenario.getCurrentAction().getType() == ActionType.SEND || "SIGN_AND_SEND".equals(scenario.getOperation()));

        String msg;
        if (scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT) {
            msg = resolveMessage(sbpPayment);
        }
        else {
            msg = buildResultMessage();
        }
        if (msg != null){
            if (sbpPayment){
                String button = MBSClient.getInstance().getString(R.string.DialogClose);
                // SBP payments show a document view with a title and a close button, and every
                // other result goes through showError with the done flag.
                view.showDocument(MBSClient.getInstance().getString(R.string.sbpPaymentDoneTitle), msg, button, true);
            }
            else {
                view.showError(msg, done);
            }

        }
        else{
            view.setLoading(done);
        }
    }

    /**
     * Only the two confirm actions map to a permission; REMOVE_SIGN and every other action give
     * null.
     */
    private ActionFilter.ActionPermission getOperationType() {
        switch (scenario.getCurrentAction().getType()){
            case REMOVE_SIGN:
                break;
            case CONFIRM_SIGN:
                return ActionFilter.ActionPermission.SIGN;
            case CONFIRM_SEND:
                return ActionFilter.ActionPermission.SEND;
        }
        return null;
    }

    /**
     * Maps the confirm action's step to its filter stage, and gives null for any other action or
     * step.
     */
    private ActionFilter.ActionStage getConfirmStep(){
        ActionType type = scenario.getCurrentAction().getType();
        if (type == ActionType.CONFIRM_SIGN || type == ActionType.CONFIRM_SEND) {
            switch (scenario.getCurrentStep().getType()){
                case CONFIRM_START:
                    return ActionFilter.ActionStage.START;
                case CRYPTO_PROFILES_REQUEST:
                    return ActionFilter.ActionStage.PROFILES_LIST;
                case MAIN:
                    return ActionFilter.ActionStage.CHECK;
            }
        }
        return null;
    }

    private List<CryptoKeyInfo> getProfiles(){
        ActionType current = scenario.getCurrentAction().getType();
        // For a SIGN action the profile list is read from the PUT bundle, which must exist and
        // carry Profiles.
        if (current == ActionType.SIGN) {
            current = ActionType.PUT;
        }
        return scenario.getExtras().getBundle(current.toString()).getParcelableArrayList("Profiles");
    }

    /**
     * Chooses the dialog for a step with no action id; unlisted steps fall back to PROGRESS.
     */
    private ActionDialog resolveDialogType(){
        switch (scenario.getCurrentStep().getType()){
            case MAIN:
                return ActionDialog.ACTION_FIX;
            case CONTROLS_CONFIRM:
                Bundle b = scenario.getExtras().getBundle(scenario.getCurrentAction().getType().toString());
                boolean hardErrorsPresent = b.getBoolean("IS_HARD_CONTROL_ERRORS");
                boolean allowedDocForcedSave = true;
                String documentType = scenario.getDocumentType();
                // The hard-control alert is shown only for OutgoingInvoice or ActWorkComplete
                // documents that have hard errors. For example, an OutgoingInvoice with
                // IS_HARD_CONTROL_ERRORS true gets HARD_CONTROLS_ALERT, while any other type with
                // the same errors gets CONTROLS_CONFIRM.
                if ("OutgoingInvoice".equals(documentType) || "ActWorkComplete".equals(documentType)) {//условие сохранения документа с жесткими кодами ошибок для документов выбранного типа
                    allowedDocForcedSave = false;
                }
                return hardErrorsPresent && !allowedDocForcedSave ? ActionDialog.HARD_CONTROLS_ALERT : ActionDialog.CONTROLS_CONFIRM;
            case REQUEST_LOCATION:
                return ActionDialog.GEOLOCATION;
            case SELECT_CRYPTO_PROFILE:
                return ActionDialog.SELECT_SIGN_TYPE_DIALOG;
            case SELECT_FORWARD_FORMAT:
                return ActionDialog.SELECT_FORWARD_FORMAT_DIALOG;
            case INPUT_NAME:
                return ActionDialog.INPUT_NAME_DIALOG;
            case SELECT_FORWARD_FORMAT_SBP:
                return ActionDialog.SELECT_FORWARD_FORMAT_SBP_DIALOG;
            case OPEN_SBP_EDIT_PREVIEW:
                return ActionDialog.SBP_EDIT_PREVIEW;
            case SBP_CONTROLS:
                b = scenario.getExtras().getBundle(scenario.getCurrentAction().getType().toString());
                // A missing DIFF_RESULT counts as 1. Only the value 2 opens the PAM confirmation,
                // and 0, 1 or any other value opens the error alert.
                int res = b.containsKey("DIFF_RESULT") ? b.getInt("DIFF_RESULT", 2) : 1;
                return res == 2 ? ActionDialog.SBP_PAM_CONFIRM : ActionDialog.SBP_PAM_ERROR_ALERT;
        }

        return ActionDialog.PROGRESS;
    }

    /**
     * For SIGN and SEND, the PUT data is merged first and the SIGN data second, so SIGN values win
     * on equal keys; absent bundles are skipped. Confirm actions get the permission and stage from
     * the two helpers above, and other actions get an empty bundle.
     */
    private Bundle buildConfirmBundle(){
        ActionType type = scenario.getCurrentAction().getType();
        Bundle args = new Bundle();
        switch (type){
            case REMOVE_SIGN:
                break;
            case CONFIRM_SIGN:
            case CONFIRM_SEND:
                args.putSerializable("OperationType", getOperationType());
                args.putSerializable("CONFIRM_STEP", getConfirmStep());
                break;
            case SIGN:
            case SEND:
                Bundle put = scenario.getExtras().getBundle(ActionType.PUT.toString());
                if (put != null) {
                    args.putAll(put);
                }
                Bundle signData = scenario.getExtras().getBundle(ActionType.SIGN.toString());
                if (signData != null) {
                    args.putAll(signData);
                }
                break;
        }
        return args;
    }

    /**
     * Keys shared by the progress and ACTION_FIX bundles: document type, the document or selection
     * identity, the edit-form flag, the action id, and PutAction where it applies.
     */
    private Bundle buildBaseBundle(){
        Bundle args = new Bundle();
        args.putString("DocumentType", scenario.getDocumentType());

        // если один документ
        if (scenario.getSelectionMode() == ActionScenario.SelectionMode.SINGLE_DOCUMENT){
            args.putParcelable("Document", scenario.getDocument());
        }
        else {//если множество
            // In multi-select mode the current customer id and the allowed types list are sent
            // instead of a document; the list is cast to Serializable for the bundle.
            args.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
            args.putSerializable("SELECTION_IDS", (Serializable) scenario.getAllowedTypes());
        }

        args.putBoolean("IsEditForm",isEditForm());

        String actionID = resolveActionId();
        args.putString("ActionID", actionID);

        if (scenario.getCurrentAction().getType() == ActionType.PUT){
            // On the PUT action the FORCE step always sends "FORCE", and the other steps send the
            // normalized action id.
            args.putString("PutAction", scenario.getCurrentStep().getType() == ActionStepType.FORCE ? "FORCE" : DocumentActions.normalizeAction(actionID));
        }

        // For SIGN_GET_PAM_SEND the send action reuses the PutAction key with "SEND".
        if ("SIGN_GET_PAM_SEND".equals(scenario.getOperation()) && scenario.getCurrentAction().getType() == ActionType.SEND){
            args.putString("PutAction", "SEND");
        }

        return args;
    }

    /**
     * Title for the profile selection dialog; only the two confirm actions have one, and null
     * means no Title key is added.
     */
    private String getDialogTitle() {
        ActionType type = scenario.getCurrentAction().getType();

        switch (type){

            case CONFIRM_SIGN:
                return DocumentActions.getConfirmMessage(ActionFilter.ActionPermission.SIGN);
            case CONFIRM_SEND:
                return DocumentActions.getConfirmMessage(ActionFilter.ActionPermission.SEND);
        }

        return null;
    }

    public void setConfirmed(boolean accept) {
        // accept only decides whether the scenario may restart; the scenario is marked finished
        // either way.
        scenario.setRestartable(accept);
        scenario.setFinished(true);
    }

    public void goBack() {
        // Uses the same plain advance as proceed's default case, then redraws for the new step.
        scenario.advanceThrough();
        refreshView();
    }

    @Override
    public void onFailure(String message) {
        // A null message only clears loading, without an error dialog.
        if (message != null) {
            view.showError(message, false);
        } else {
            view.setLoading(false);
        }
    }

    @Override
    public void onLocationEnabled() {
        // Registers this presenter with the listener registry once location is available;
        // coordinates later arrive in onLocationReceived.
        ListenerRegistry.register(this);
    }

    @Override
    public void onLocationDisabled() {
        // Disabled location and a completed request with no result show the same geolocation error
        // and leave the scenario where it is.
        view.showError(DocumentActions.getGeoError1Message(), false);
    }

    @Override
    public void onLocationCompleted() {
        view.showError(DocumentActions.getGeoError1Message(), false);
    }


    /**
     * Stores the coordinates in the current action's bundle, creating it when absent, and resumes
     * the flow so that the location handler in proceed can use them.
     */
    @Override
    public void onLocationReceived(Location location) {
        ActionType type = scenario.getCurrentAction().getType();
        Bundle extras;
        if (scenario.getExtras().containsKey(type.toString())) {
            extras = scenario.getExtras().getBundle(type.toString());
        }
        else{
            extras = new Bundle();
        }
        extras.putDouble("LATITUDE", location.getLatitude());
        extras.putDouble("LONGITUDE", location.getLongitude());
        scenario.getExtras().putBundle(type.toString(), extras);
        proceed();
    }

    /**
     * A repeat only clears the loading state, while otherwise the progress indicator is hidden.
     */
    @Override
    public void onFinished(boolean repeat) {
        if (repeat){
            view.setLoading(false);
        }
        else{
            view.hideProgress();
        }
    }

    @Override
    public void onExtrasReady(Bundle bundle) {
        ActionType type = scenario.getCurrentAction().getType();
        Bundle extras;
        if (scenario.getExtras().containsKey(type.toString())) {
            extras = scenario.getExtras().getBundle(type.toString());
        }
        else{
            extras = new Bundle();
        }
        extras.putAll(bundle);
        scenario.getExtras().putBundle(type.toString(), extras);
        proceed();
    }

    @Override
    public void onReady() {
        // Carries no data; it only resumes the flow from the current step.
        proceed();
    }

    /**
     * On the profile selection step the bundle must carry the chosen profile under CRYPTO_PROFILE.
     * On other steps non-null arguments are merged into the current action's data, and null
     * arguments still resume the flow.
     */
    public void onDialogResult(Bundle args) {
        if (scenario.getCurrentStep().getType() == ActionStepType.SELECT_CRYPTO_PROFILE) {
            onCryptoKeySelected(args.getParcelable("CRYPTO_PROFILE"));
        }
        else {
            if (args != null){
                ActionType type = scenario.getCurrentAction().getType();
                Bundle extras;
                if (scenario.getExtras().containsKey(type.toString())) {
                    extras = scenario.getExtras().getBundle(type.toString());
                }
                else{
                    extras = new Bundle();
                }
                extras.putAll(args);
                scenario.getExtras().putBundle(type.toString(), extras);
            }
            proceed();
        }
    }

    /**
     * Successful file results go to print or share and do not call proceed. A VERIFY_SIGN result
     * is shown as one text with one line per entry, with the done flag true. Any other success
     * merges its Bundle data, when present, and calls proceed.
     */
    public void onOperationResult(PendingWorkResult r) {
        if (r.isSuccess()) {
            switch (scenario.getCurrentAction().getType()) {
                case PRINT_FORM:
                    view.printFile((File) r.getData());
                    break;
                case DOWNLOAD_AND_SHARE_FILE:
                case FORWARD:
                    view.shareFile((File) r.getData());
                    break;
                case VERIFY_SIGN:
                    // The data is cast unchecked to a list of strings.
                    List<String> lines = (List<String>) r.getData();
                    String msg = joinLines(lines);
                    view.showError( msg, true);
                    return;
                default:
                    if (r.getData() != null) {
                        ActionType type = scenario.getCurrentAction().getType();
                        Bundle extras;
                        if (scenario.getExtras().containsKey(type.toString())) {
                            extras = scenario.getExtras().getBundle(type.toString());
                        } else {
                            extras = new Bundle();
                        }
                        extras.putAll((Bundle) r.getData());
                        scenario.getExtras().putBundle(type.toString(), extras);
                    }
                    proceed();
                    break;
            }
        } else {
            // The failure text is read from the Errors key. For file actions it is prefixed with a
            // localized send or print error on its own line, and other actions show it as an error
            // that is not done.
            String text = r.getErrorBundle().getString("Errors");
            switch (scenario.getCurrentAction().getType()) {
                case DOWNLOAD_AND_SHARE_FILE:
                case FORWARD:
                    String sendError = MBSClient.getInstance().getString(R.string.document_send_error);
                    view.showMessage(sendError.concat("\n").concat(text));
                    break;
                case PRINT_FORM:
                    String printError = MBSClient.getInstance().getString(R.string.document_print_error);
                    view.showMessage(printError.concat("\n").concat(text));
                    break;
                default:
                    view.showError(text, false);
                    break;
            }
        }
    }

}
