/*
 * Turns a document operation name into an ordered queue of composite actions, where each action is
 * a queue of steps that name a worker class prefix and a numeric code. The queue is wrapped in an
 * ActionScenario for a single document or for a list selection. The public scenario builders call
 * buildActions, or buildDocumentActions first for single documents. buildActions picks a builder,
 * and each builder calls the create*Action factories in the order the steps must run. Handler
 * prefix and code come from the document type through getHandler and getActionStep, and SELECTION
 * mode replaces both with one shared pair. Other helpers decide form closing, map operation names,
 * build result and dialog text and export choices, and strip editing operations from a
 * DocActionList when the client lacks edit rights.
 */
package app.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.valritix.mbcphone.activities.CancellationRequestFormActivity;
import com.valritix.mbcphone.activities.CorpCardPetitionFormActivity;
import com.valritix.mbcphone.activities.CreateQRCodePetitionFormActivity;
import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.LimitMode;
import com.valritix.mbcphone.structures.SimpleDictItem;
import com.valritix.mbcphone.widget.action.model.ActionFilter;
import com.valritix.mbcphone.widget.action.model.ActionScenario;
import com.valritix.mbcphone.widget.action.model.ActionStepType;
import com.valritix.mbcphone.widget.action.model.ActionType;
import com.valritix.mbcphone.widget.action.model.CompositeAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import app.model.DocActionList;

/**
 * Holds only static methods and two constants, and keeps no mutable state. Every build reads the
 * current settings and rights from MBSClient at call time, so two scenarios built for the same
 * operation can differ if settings changed in between.
 */
public final class DocumentActions {
    public static final Integer MAX_LENGTH = 256;
    public static final Integer DEFAULT_LIMIT = 100;

    /**
     * Reads the LAW_CHECKGEO entry of the "Law" settings group on every call. Only the exact
     * string "1" turns the check on, so null, an empty string or any other value leaves it off.
     */
    private static boolean isGeoCheckEnabled() {
        String geoSetting = MBSClient.getInstance().getAppServices().getFunctionalitySettings()
            .getSetting("Law", FunctionalitySettings.SettingKey.LAW_CHECKGEO.toString());
        return "1".equals(geoSetting);
    }

    /**
     * All three conditions must hold: the geo setting is on, the type is one of three listed
     * types, and the operation is one of five listed operations. For example, PaymentOrder with
     * SEND gives true when the setting is "1". PaymentOrder with SEND_NO_SIGN or SIGN_GET_PAM_SEND
     * gives false, because neither operation is listed.
     */
    private static boolean isLocationCheckRequired(String documentType, String operation) {
        boolean locationCheckShown = false;
        if ("PaymentOrder".equals(documentType) || "CurTransfer".equals(documentType) || "CancellationRequest".equals(documentType)) {
            locationCheckShown = true;
        } else {
            locationCheckShown = false;
        }

        boolean allowedOperation = false;
        if ("SIGN".equals(operation) || "SIGN_AND_SEND".equals(operation)|| "SEND".equals(operation)|| "ACCEPT".equals(operation)|| "CONFIRM".equals(operation) ) {
            allowedOperation = true;
        } else {
            allowedOperation = false;
        }
        return isGeoCheckEnabled() && allowedOperation && locationCheckShown;
    }

    /**
     * SELECTION mode always uses code 132, paired with the multi-document worker prefix from the
     * matching getHandler overload. Any other mode falls through to the per-type code.
     */
    private static int getActionStep(final String documentType, final ActionScenario.SelectionMode selectionMode) {
        return selectionMode == ActionScenario.SelectionMode.SELECTION
                ? 132 : getActionStep(documentType);
    }

    // Worker action code for the document type
    private static int getActionStep(final String docType) {
        // Switching on a null type throws NullPointerException. Each case here has a matching case
        // in getHandler(String) that returns the worker prefix for the same type, so a new type
        // has to be added to both switches together. Any unlisted type gets 94 and the generic
        // document worker.
        switch (docType) {
            case "CurTransfer":
                return 137;
            case "PaymentOrder":
                return 82;
            case "SystemFastPay":
            case "SystemFastPayBack":
                return 165;
            case "SystemFastPayQR":
                return 167;
            default:
                return 94;
        }
    }

    /**
     * Mirrors the code choice in getActionStep: SELECTION mode always gets the multi-document
     * worker prefix, whatever the document type.
     */
    private static String getHandler(final String documentType, final ActionScenario.SelectionMode selectionMode) {
        return selectionMode == ActionScenario.SelectionMode.SELECTION
                ? "com.valritix.mbcphone.threads.worker.MultiActionsDataWorker." : getHandler(documentType);
    }

    // Data worker class name prefix for the document type
    private static String getHandler(final String documentType) {
        // The two SBP payment types share one worker, and every unlisted type falls back to the
        // generic document worker. Each returned prefix ends with a dot, and new entries should
        // keep that form.
        switch (documentType) {
            case "CurTransfer":
                return "com.valritix.mbcphone.threads.worker.CurTransferActionsDataWorker.";
            case "PaymentOrder":
                return "com.valritix.mbcphone.threads.worker.PaymentActionsDataWorker.";
            case "SystemFastPay":
            case "SystemFastPayBack":
                return "com.valritix.mbcphone.threads.worker.SbpPaymentActionsDataWorker.";
            case "SystemFastPayQR":
                return "com.valritix.mbcphone.threads.worker.CreateQrCodePetitionActionsDataWorker.";
            default:
                return "com.valritix.mbcphone.threads.worker.DocumentActionsDataWorker.";
        }
    }

    /**
     * Sending needs a confirmation action when the widget actions report the secondary permission
     * allowed for this type.
     */
    private static boolean isSendConfirmRequired(String docType) {
        return MBSClient.getInstance().getWidgetActions().isSecondaryAllowed(docType);
    }
    /**
     * Signing needs a confirmation action when the widget actions report the primary permission
     * allowed for this type. Builders may call this twice during one build.
     */
    private static boolean isSignConfirmRequired(String docType) {
        return MBSClient.getInstance().getWidgetActions().isPrimaryAllowed(docType);
    }

    /**
     * Order: sign confirmation if needed, then the location check if needed, then save (PUT), then
     * sign. After that comes send confirmation if needed, and a send action if either confirmation
     * flag is set.
     */
    private static Queue<CompositeAction> buildSignAndSendActions(String docType, String operation, ActionScenario.SelectionMode selectionMode) {
        Queue<CompositeAction> actions = new LinkedList<>();
        if (isSignConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SIGN));
        }
        if(isLocationCheckRequired(docType, operation)) {
            actions.add(createLocationCheckAction());
        }
        actions.add(createSaveAction(docType, selectionMode));
        actions.add(createSignAction());
        if (isSendConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SEND));
        }
        // With both confirmation flags off, no SEND action is queued. For example, a PaymentOrder
        // with the geo check off and neither permission allowed yields just [PUT, SIGN].
        if (isSignConfirmRequired(docType) || isSendConfirmRequired(docType)) {
            actions.add(createSendAction(docType, selectionMode));
        }
        return actions;
    }

    /**
     * Serves SIGN, CONFIRM and ACCEPT. For CONFIRM the sign confirmation is left out even when it
     * is required, while the location check still applies to all three operations.
     */
    private static Queue<CompositeAction> buildSignActions(String docType, String operation, ActionScenario.SelectionMode selectionMode) {
        Queue<CompositeAction> actions = new LinkedList<>();
        if ( !"CONFIRM".equals(operation) && isSignConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SIGN));
        }
        if(isLocationCheckRequired(docType, operation)) {
            actions.add(createLocationCheckAction());
        }
        actions.add(createSaveAction(docType, selectionMode));
        actions.add(createSignAction());
        return actions;
    }

    /**
     * Removing a signature is one action. Its own steps handle profile selection, so no
     * confirmation or location check is added.
     */
    private static Queue<CompositeAction> buildRemoveSignActions(String docType) {
        Queue<CompositeAction> removeSignAction = new LinkedList<>();
        removeSignAction.add(createRemoveSignAction(docType));
        return removeSignAction;
    }

    /**
     * Unlike buildSignAndSendActions, this one always ends with SEND. The PAM lookup sits between
     * signing and the send confirmation. isLocationCheckRequired never matches the operation
     * SIGN_GET_PAM_SEND, so this queue never gets a location check.
     */
    private static Queue<CompositeAction> buildSignGetPamSendActions(String docType, String operation, ActionScenario.SelectionMode selectionMode) {
        Queue<CompositeAction> actions = new LinkedList<>();
        if ( isSignConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SIGN));
        }
        if(isLocationCheckRequired(docType, operation)) {
            actions.add(createLocationCheckAction());
        }
        actions.add(createSaveAction(docType, selectionMode));
        actions.add(createSignAction());
        actions.add(createGetPamAction(operation));
        if (isSendConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SEND));
        }
        actions.add(createSendAction(docType, selectionMode));
        return actions;
    }

    /**
     * The send confirmation comes before the location check here, the reverse of the sign
     * builders. For SEND_NO_SIGN the final action is a save (PUT) with no PAM lookup. Otherwise
     * the optional PAM lookup is followed by SEND. Only buildDocumentActions passes isGetPam as
     * true.
     */
    private static Queue<CompositeAction> buildSendActions(String docType, String operation, ActionScenario.SelectionMode selectionMode, boolean isGetPam) {
        Queue<CompositeAction> actions = new LinkedList<>();
        if (isSendConfirmRequired(docType)) {
            actions.add(createConfirmAction(ActionType.CONFIRM_SEND));
        }
        if(isLocationCheckRequired(docType, operation)) {
            actions.add(createLocationCheckAction());
        }

        CompositeAction actionStep;
        if ("SEND_NO_SIGN".equals(operation)) {
            actionStep = createSaveAction(docType, selectionMode);
        } else {
            if (isGetPam) {
                actions.add(createGetPamAction(operation));
            }
            actionStep = createSendAction(docType, selectionMode);
        }
        actions.add(actionStep);
        return actions;
    }

    /**
     * Save, then a PAM lookup whose trailing step is OPEN_SBP_EDIT_PREVIEW, because
     * createGetPamAction receives SAVE_GET_PAM. No confirmation or location check is added.
     */
    private static Queue<CompositeAction> buildSaveGetPamActions(String docType, String operation, ActionScenario.SelectionMode selectionMode) {
        Queue<CompositeAction> actions = new LinkedList<>();
        actions.add(createSaveAction(docType, selectionMode));
        actions.add(createGetPamAction(operation));
        return actions;
    }

    /**
     * Always uses single-document mode for the save, so the per-type handler and code are used
     * even inside a selection scenario. The forward action uses them as well.
     */
    private static Queue<CompositeAction> buildSaveAndForwardActions(String docType) {
        Queue<CompositeAction> actions = new LinkedList<>();
        actions.add(createSaveAction(docType, ActionScenario.SelectionMode.SINGLE_DOCUMENT));
        actions.add(createForwardAction(docType));
        return actions;
    }

    private static Queue<CompositeAction> singleAction(CompositeAction action) {
        Queue<CompositeAction> operationAction = new LinkedList<>();
        operationAction.add(action);
        return operationAction;
    }

    /**
     * Operations handled by a dedicated builder return that builder's queue. The rest produce one
     * action wrapped by singleAction. Any operation not listed becomes a SIMPLE action using the
     * mode-dependent handler, and a null operation throws in the switch. SAVE_TO_TEMPLATE, RENAME,
     * forward, print, verify and QR share use the per-type handler even in SELECTION mode.
     */
    private static Queue<CompositeAction> buildActions(String docType, String operation, ActionScenario.SelectionMode selectionMode) {
        CompositeAction actionStep;
        switch (operation) {
            case "SAVE_TO_TEMPLATE":
            case "RENAME":
                actionStep = createSaveWithNameAction(docType);
                break;
            case "DOCUMENT_FORWARD":
                actionStep = createForwardAction(docType);
                break;
            case "PRINT_FORM":
                actionStep = createPrintFormAction(docType);
                break;
            case "VERIFY_SIGN":
                actionStep = createVerifySignAction(docType);
                break;
            case "SIGN":
            case "CONFIRM":
            case "ACCEPT":
                return buildSignActions(docType, operation, selectionMode);
            case "SIGN_AND_SEND":
                return buildSignAndSendActions(docType, operation, selectionMode);
            case "SEND":
            case "SEND_NO_SIGN":
                return buildSendActions(docType, operation, selectionMode, false);
            case "SAVE_GET_PAM":
                return buildSaveGetPamActions(docType, operation,  selectionMode);
            case "SIGN_GET_PAM_SEND":
                return buildSignGetPamSendActions(docType, operation,  selectionMode);
            case "REMOVE_SIGN":
                return buildRemoveSignActions(docType);
            case "SAVE_AND_FORWARD":
                return buildSaveAndForwardActions(docType);
            case "SAVE":
                actionStep = createSaveAction(docType, selectionMode);
                break;
            case "QR_IMAGE_SBP":
                actionStep = createShareQrAction(docType);
                break;
            default:
                actionStep = createSimpleAction(docType, selectionMode);
        }
        return singleAction(actionStep);
    }

    /**
     * The INPUT_NAME step carries no worker (null handler, code 0) and runs before the MAIN step
     * that calls the per-type worker.
     */
    private static CompositeAction createSaveWithNameAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.INPUT_NAME, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.SAVE_WITH_NAME, steps);
    }

    /**
     * One MAIN step, with handler and code chosen by selection mode, so a SELECTION send uses code
     * 132.
     */
    private static CompositeAction createSendAction(String documentType, ActionScenario.SelectionMode selectionMode) {
        String handler = getHandler(documentType, selectionMode);
        int actionStep = getActionStep(documentType, selectionMode);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.SEND, steps);
    }

    /**
     * The same handler and code serve both the MAIN and the FORCE step, with CONTROLS_CONFIRM
     * between them. For a PaymentOrder in single mode, both steps use the payment worker with code
     * 82. The PUT type is what canApplyToScenario and shouldUpdateViewForm count as a hand action.
     */
    private static CompositeAction createSaveAction(String documentType, ActionScenario.SelectionMode selectionMode) {
        String handler = getHandler(documentType, selectionMode);
        int actionStep = getActionStep(documentType, selectionMode);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        steps.add(new CompositeAction.Step(ActionStepType.CONTROLS_CONFIRM, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.FORCE, handler, actionStep));
        return new CompositeAction(ActionType.PUT, steps);
    }

    /**
     * Crypto profiles are requested from the per-type worker, but the MAIN step always goes to
     * RemoveSignDataWorker with code 86, whatever the document type.
     */
    private static CompositeAction createRemoveSignAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.CRYPTO_PROFILES_REQUEST, handler, actionStep));
        steps.add(new CompositeAction.Step(ActionStepType.SELECT_CRYPTO_PROFILE, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, "com.valritix.mbcphone.threads.worker.RemoveSignDataWorker.", 86));
        return new CompositeAction(ActionType.REMOVE_SIGN, steps);
    }

    /**
     * The three SBP types get the SBP-specific format selection step, and every other type gets
     * the general one. The MAIN step still uses the per-type worker.
     */
    private static CompositeAction createForwardAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        if ("SystemFastPay".equals(documentType)
                || "SystemFastPayBack".equals(documentType) || "SystemFastPayQR".equals(documentType)) {
            steps.add(new CompositeAction.Step(ActionStepType.SELECT_FORWARD_FORMAT_SBP, null, 0));
        } else {
            steps.add(new CompositeAction.Step(ActionStepType.SELECT_FORWARD_FORMAT, null, 0));
        }
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.FORWARD, steps);
    }

    /**
     * Typed DOWNLOAD_AND_SHARE_FILE. For SystemFastPayQR the step uses the QR petition worker with
     * code 167, and any unlisted type gets the generic worker with 94.
     */
    private static CompositeAction createShareQrAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.DOWNLOAD_AND_SHARE_FILE, steps);
    }

    /**
     * One MAIN step with the per-type worker, typed PRINT_FORM. The selection mode is not
     * consulted.
     */
    private static CompositeAction createPrintFormAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.PRINT_FORM, steps);
    }

    /**
     * Fallback for operations that buildActions does not name. The handler and code follow the
     * selection mode.
     */
    private static CompositeAction createSimpleAction(String documentType, ActionScenario.SelectionMode selectionMode) {
        String handler = getHandler(documentType, selectionMode);
        int actionStep = getActionStep(documentType, selectionMode);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.SIMPLE, steps);
    }

    /**
     * One MAIN step with the per-type worker, typed VERIFY_SIGN.
     */
    private static CompositeAction createVerifySignAction(String documentType) {
        String handler = getHandler(documentType);
        int actionStep = getActionStep(documentType);

        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, handler, actionStep));
        return new CompositeAction(ActionType.VERIFY_SIGN, steps);
    }

    /**
     * The steps are the same for CONFIRM_SIGN and CONFIRM_SEND, and only the action type passed in
     * tells them apart. Both worker steps use the confirm worker with code 157, and the closing
     * MAIN step has no handler.
     */
    private static CompositeAction createConfirmAction(ActionType actionType) {
        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.CRYPTO_PROFILES_REQUEST, "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker.", 157));
        steps.add(new CompositeAction.Step(ActionStepType.SELECT_CRYPTO_PROFILE, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.CONFIRM_START, "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker.", 157));
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, null, 0));
        return new CompositeAction(actionType, steps);
    }

    /**
     * Does not depend on the document type. A profile is selected first, then data to sign is
     * fetched with code 85, then a MAIN step runs with no handler.
     */
    private static CompositeAction createSignAction() {
        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.SELECT_CRYPTO_PROFILE, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.DATA_FOR_SIGN, "com.valritix.mbcphone.threads.worker.DataForSignDataWorker.", 85));
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, null, 0));
        return new CompositeAction(ActionType.SIGN, steps);
    }

    /**
     * The location request step carries no worker. The result is then checked by the location
     * worker with code 138.
     */
    private static CompositeAction createLocationCheckAction() {
        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.REQUEST_LOCATION, null, 0));
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, "com.valritix.mbcphone.threads.worker.LocationCheckDataWorker.", 138));
        return new CompositeAction(ActionType.LOCATION_CHECK, steps);
    }

    /**
     * The trailing UI step depends on the operation: SBP_CONTROLS for SIGN_GET_PAM_SEND or SEND,
     * OPEN_SBP_EDIT_PREVIEW for SAVE_GET_PAM. Any other operation leaves only the MAIN step with
     * code 164.
     */
    private static CompositeAction createGetPamAction(String operation) {
        Queue<CompositeAction.Step> steps = new LinkedList<>();
        steps.add(new CompositeAction.Step(ActionStepType.MAIN, "com.valritix.mbcphone.threads.worker.SbpPAMGetDataWorker.", 164));
        if ("SIGN_GET_PAM_SEND".equals(operation) || "SEND".equals(operation)) {
            steps.add(new CompositeAction.Step(ActionStepType.SBP_CONTROLS, null, 0));
        } else if ("SAVE_GET_PAM".equals(operation)) {
            steps.add(new CompositeAction.Step(ActionStepType.OPEN_SBP_EDIT_PREVIEW, null, 0));
        }
        return new CompositeAction(ActionType.SBP_GET_PAM_AND_SHOW_INFO, steps);
    }

    /**
     * Only a SEND of SystemFastPay or SystemFastPayBack takes the special path. Every other case
     * goes straight to buildActions in single-document mode.
     */
    private static Queue<CompositeAction> buildDocumentActions(BaseDocument document, String operation) {
        ActionScenario.SelectionMode selectionMode = ActionScenario.SelectionMode.SINGLE_DOCUMENT;
        String documentType = document.getTypeName();
        if ("SEND".equals(operation) && ("SystemFastPay".equals(documentType) || "SystemFastPayBack".equals(documentType))) {
            ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
            String payerAccount = document.getFieldValue("PayerAccount");
            String bankRecordId = document.getFieldValue("CustomerBankRecordID");
            // findAccountOf may give null, and a null account alone is enough to request the PAM.
            // For example, an account that is found, has no seizure and whose binding is not
            // OTHER_CASES yields just the optional confirmation, the optional location check and
            // SEND.
            Account account = profile.findAccountOf(payerAccount, bankRecordId);
            // the last argument decides whether the receiver's PAM is requested before sending
            return buildSendActions(documentType, operation, selectionMode,
                    profile.getSession().getBinding(bankRecordId) == LimitMode.OTHER_CASES
                            || account == null || account.hasSeizure());
        }
        return buildActions(documentType, operation, selectionMode);
    }

    /**
     * Single-document mode is fixed here, and the caller's form mode is stored so shouldCloseForm
     * can choose its rule later. The document is attached, while createSelectionScenario attaches
     * none.
     */
    public static ActionScenario createDocumentScenario(BaseDocument document, ActionScenario.FormMode formMode, String operation) {
        final String documentType = document.getTypeName();
        final ActionScenario.SelectionMode selectionMode = ActionScenario.SelectionMode.SINGLE_DOCUMENT;
        return new ActionScenario(documentType, operation, buildDocumentActions(document, operation))
                .setSelectionMode(selectionMode)
                .setDocument(document)
                .setFormMode(formMode);
    }

    /**
     * Calls buildActions directly, so the SBP PAM rule in buildDocumentActions never applies to
     * selections. Form mode is always LIST, which makes shouldCloseForm return false for these
     * scenarios.
     */
    public static ActionScenario createSelectionScenario(String documentType, Set<String> allowedTypes, String operation) {
        final ActionScenario.SelectionMode selectionMode = ActionScenario.SelectionMode.SELECTION;
        return new ActionScenario(documentType, operation, buildActions(documentType, operation, selectionMode))
                .setSelectionMode(selectionMode)
                .setAllowedTypes(allowedTypes)
                .setFormMode(ActionScenario.FormMode.LIST);
    }

    /**
     * Because && binds tighter than ||, a SIGN action with pending actions after it is enough on
     * its own. Otherwise the scenario must be restartable and either hold a PUT or SEND action, or
     * have operation REMOVE_SIGN, REFUSE, COMPLETE or RENAME. The flag named isSaveToTemplate
     * tests REFUSE, and isSaveToPayment tests COMPLETE.
     */
    public static boolean canApplyToScenario(ActionScenario actionScenario) {
        boolean removeSign = "REMOVE_SIGN".equals(actionScenario.getOperation());
        boolean isSaveToTemplate = "REFUSE".equals(actionScenario.getOperation());
        boolean isSaveToPayment = "COMPLETE".equals(actionScenario.getOperation());
        boolean isRename = "RENAME".equals(actionScenario.getOperation());
        boolean hasHandActions = actionScenario.containsActionType(ActionType.PUT) || actionScenario.containsActionType(ActionType.SEND);
        boolean hasSignActionAfterPredefined = actionScenario.containsActionType(ActionType.SIGN) && actionScenario.hasPendingAfter(ActionType.SIGN);
        return hasSignActionAfterPredefined ||
                actionScenario.isRestartable() && (hasHandActions || removeSign || isSaveToTemplate || isSaveToPayment || isRename);
    }

    /**
     * Only EDIT_FORM and VIEW_FORM can give true, so every other form mode, LIST included, returns
     * false. A null form mode throws in the switch.
     */
    public static boolean shouldCloseForm(ActionScenario actionScenario) {
        boolean active = false;
        switch (actionScenario.getFormMode()) {
            case EDIT_FORM:
                active = shouldUpdateEditForm(actionScenario);
                break;

            case VIEW_FORM:
                active = shouldUpdateViewForm(actionScenario);
                break;
        }

        return active;
    }

    /**
     * SAVE_TO_TEMPLATE never gives true. Otherwise any one of these is enough: the current action
     * is a forward, the scenario is restartable, or a SIGN action has pending actions after it.
     */
    private static boolean shouldUpdateEditForm(ActionScenario actionScenario) {
        boolean isForward = actionScenario.getCurrentAction().getType() == ActionType.FORWARD;
        boolean isSaveToTemplate = "SAVE_TO_TEMPLATE".equals(actionScenario.getOperation());
        boolean hasSignActionAfterPredefined = actionScenario.containsActionType(ActionType.SIGN) && actionScenario.hasPendingAfter(ActionType.SIGN);
        return !isSaveToTemplate && (isForward || actionScenario.isRestartable() || hasSignActionAfterPredefined);
    }

    /**
     * For example, a restartable FreeDocToBank SAVE gives true, because it holds a PUT. A
     * restartable PaymentOrder SAVE gives false. A restartable REFUSE or COMPLETE gives true for
     * any type. The sign-pending rule applies only to FreeDocToBank.
     */
    private static boolean shouldUpdateViewForm(ActionScenario actionScenario) {
        boolean isSaveToTemplate = "REFUSE".equals(actionScenario.getOperation());
        boolean isSaveToPayment = "COMPLETE".equals(actionScenario.getOperation());
        boolean isFreeDocument = "FreeDocToBank".equals(actionScenario.getDocumentType());
        boolean hasHandActions = actionScenario.containsActionType(ActionType.PUT) || actionScenario.containsActionType(ActionType.SEND);
        boolean hasSignActionAfterPredefined = actionScenario.containsActionType(ActionType.SIGN) && actionScenario.hasPendingAfter(ActionType.SIGN);
        boolean removeSign = "REMOVE_SIGN".equals(actionScenario.getOperation());
        return (hasSignActionAfterPredefined && isFreeDocument) ||
                actionScenario.isRestartable() && (isSaveToTemplate || isSaveToPayment || isFreeDocument && (hasHandActions || removeSign));
    }

    /**
     * Maps several operations to a shared name and returns every other operation unchanged. For
     * example, SAVE_AND_FORWARD gives "SAVE", SIGN_AND_SEND gives "SIGN_GO", and REFUSE stays
     * "REFUSE". A null operation throws in the switch.
     */
    public static String normalizeAction(final String operation) {
        switch (operation) {
            case "SIGN_GET_PAM_SEND":
            case "SIGN":
                return "SIGN";
            case "SAVE":
            case "SAVE_AND_FORWARD":
            case "SAVE_GET_PAM":
                return "SAVE";
            case "SIGN_AND_SEND":
                return "SIGN_GO";
            case "ACCEPT":
                return "ACCEPTSIGN";
            default:
                return operation;
        }
    }

    /**
     * Gives text only for SAVE_TO_TEMPLATE and REFUSE, and null for every other operation, so
     * callers must handle null.
     */
    public static String getActionResultMessage(String operation, String documentType) {
        switch (operation) {
            case "SAVE_TO_TEMPLATE":
                return MBSClient.getInstance().getString(R.string.DocAction_SAVE_TO_TEMPLATE_ResultOK);
            case "REFUSE":
                return MBSClient.getInstance().getString(R.string.document_deleted);
        }
        return null;
    }

    /**
     * The status label is built from the step and type before the switch, even for action types
     * that end up returning null. For PUT, OutgoingInvoice and ActWorkComplete get a plain saved
     * message without the status.
     */
    public static String getResultMessage(ActionType actionType, String documentType, int step) {
        String statusString = StatusColors.getStatusLabelWithSuffix(step, documentType);
        switch (actionType) {
            case PUT:
                if ("OutgoingInvoice".equals(documentType) || "ActWorkComplete".equals(documentType)) {
                    return MBSClient.getInstance().getString(R.string.document_saved);
                }
                return MBSClient.getInstance().getString(R.string.DocAction_SAVE_ResultOK, statusString);
            case REMOVE_SIGN:
                return MBSClient.getInstance().getString(R.string.DocAction_REMOVE_SIGN_ResultOK, statusString);
            case SIGN:
                return MBSClient.getInstance().getString(R.string.DocAction_SIGN_ResultOK, statusString);
            case SEND:
                return MBSClient.getInstance().getString(R.string.DocAction_SEND_ResultOK, statusString);
            default:
                return null;
        }
    }

    /**
     * Both messages are looked up from string resources on every call.
     */
    public static String getElbeTorMessage() {
        return MBSClient.getInstance().getString(R.string.pay_control_message);
    }

    public static String getElbeTorOkMessage() {
        return MBSClient.getInstance().getString(R.string.DocAction_SIGN_ElbeTor_ResultOK);
    }

    /**
     * Missing counts default to 0, and a part is appended only when its count is positive.
     * SIGN_AND_SEND reads the four signed and sent counts. REFUSE, SEND and SIGN read
     * SUCCESS_COUNT and FAIL_COUNT. For example, SEND with 3 successes and 0 failures gives only
     * the send success text. Any other operation gives null.
     */
    public static String buildMultiResultMessage(String operation, Bundle result) {
        int successCount = result.getInt("SUCCESS_COUNT", 0);
        int failCount = result.getInt("FAIL_COUNT", 0);
        int signedCount = result.getInt("SIGNED_COUNT", 0);
        int letSignedCount = result.getInt("UNSIGNED_COUNT", 0);
        int sentCount = result.getInt("SENT_COUNT", 0);
        int letSentCount = result.getInt("UNSENT_COUNT", 0);
        StringBuilder builder = new StringBuilder();
        switch (operation) {
            case "REFUSE":
                builder.append(successCount > 0 ? MBSClient.getInstance().getString(R.string.multi_delete_success_message, successCount) : "");
                builder.append(failCount > 0 ? MBSClient.getInstance().getString(R.string.multi_delete_fail_message, failCount) : "");
                break;

            case "SEND":
                builder.append(successCount > 0 ? MBSClient.getInstance().getString(R.string.multi_send_success_message, successCount) : "");
                builder.append(failCount > 0 ? MBSClient.getInstance().getString(R.string.multi_send_fail_message, failCount) : "");
                break;

            case "SIGN":
                builder.append(successCount > 0 ? MBSClient.getInstance().getString(R.string.multi_sign_success_message, successCount) : "");
                builder.append(failCount > 0 ? MBSClient.getInstance().getString(R.string.multi_sign_fail_message, failCount) : "");
                break;

            case "SIGN_AND_SEND":
                builder.append(signedCount > 0 ? MBSClient.getInstance().getString(R.string.multi_sign_success_message, signedCount) : "");
                builder.append(letSignedCount > 0 ? MBSClient.getInstance().getString(R.string.multi_sign_fail_message, letSignedCount) : "");
                builder.append(sentCount > 0 ? MBSClient.getInstance().getString(R.string.multi_send_success_message, sentCount) : "");
                builder.append(letSentCount > 0 ? MBSClient.getInstance().getString(R.string.multi_send_fail_message, letSentCount) : "");
                break;
        }
        // Drops one trailing newline, if the last appended text ends with one, so the message does
        // not end on an empty line. Separators between parts stay.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * The default branch sits first but still applies only to values other than SEND and SIGN,
     * because the position of default in a Java switch does not change matching.
     */
    public static String getConfirmMessage(ActionFilter.ActionPermission actionPermission) {
        final int textResId;
        switch (actionPermission) {
            default:
                textResId = R.string.confirmAuthMessage;
                break;

            case SEND:
                textResId = R.string.confirmSendMessage;
                break;

            case SIGN:
                textResId = R.string.confirmSignMessage;
                break;
        }

        return MBSClient.getInstance().getString(textResId);
    }

    /**
     * Appends the 36-character text of a random UUID to the prefix. A null prefix throws.
     */
    public static String withUniqueId(String prefix) {
        return prefix.concat(UUID.randomUUID().toString());
    }

    /**
     * The export labels are localized resource strings. buildFormatBundle recognises a format by
     * equality with these same lookups, so both places must use the same resources.
     */
    private static String getXlsLabel() {
        return MBSClient.getInstance().getString(R.string.XLS);
    }

    private static String getPdfLabel() {
        return MBSClient.getInstance().getString(R.string.PDF);
    }

    private static String getRtfLabel() {
        return MBSClient.getInstance().getString(R.string.RTF);
    }

    /**
     * Both geo error texts come from the "Law" settings group, read through the same path as the
     * LAW_CHECKGEO flag, and are returned as stored.
     */
    public static String getGeoError1Message() {
        return MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("Law", FunctionalitySettings.SettingKey.LAW_CHECKGEO_ERROR1.toString());
    }

    public static String getGeoError2Message() {
        return MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("Law", FunctionalitySettings.SettingKey.LAW_CHECKGEO_ERROR2.toString());
    }

    /**
     * Does nothing for a null document, a null bundle, or a document that already has a non-empty
     * bank record id. A missing Status in the bundle becomes 0, and missing strings become "".
     */
    public static void restoreDocumentFields(BaseDocument document, Bundle bundle) {
        if (document == null || !TextUtils.isEmpty(document.getBankRecordId()) || bundle == null) {
            return;
        }

        document.setFieldValue("Status", bundle.getInt("Status"));
        document.setFieldValue("DocumentNumber", bundle.getString("DocumentNumber", ""));
        document.setFieldValue("BankRecordID", bundle.getString("BankRecordID", ""));
    }

    /**
     * Fixed order: PDF at 0, RTF at 1, XLS at 2. getPrintFormats gives the same first two without
     * XLS.
     */
    public static ArrayList<String> getExportFormats() {
        ArrayList<String> exportTypes = new ArrayList<>();
        exportTypes.add(0, getPdfLabel());
        exportTypes.add(1, getRtfLabel());
        exportTypes.add(2, getXlsLabel());
        return exportTypes;

    }

    public static ArrayList<String> getPrintFormats() {
        ArrayList<String> exportTypes = new ArrayList<>();
        exportTypes.add(0, getPdfLabel());
        exportTypes.add(1, getRtfLabel());

        return exportTypes;
    }

    /**
     * Each flag is "1" only for the label that equals exportType, so a label outside these three
     * sets all flags to "0".
     */
    public static Bundle buildFormatBundle(String exportType) {
        Bundle bundle = new Bundle();
        bundle.putString("IsPDF", getPdfLabel().equals(exportType) ? "1" : "0");
        bundle.putString("IsRTF", getRtfLabel().equals(exportType) ? "1" : "0");
        bundle.putString("IsXLS", getXlsLabel().equals(exportType) ? "1" : "0");
        return bundle;
    }

    /**
     * Returns null for any type not listed, CurTransfer included, so callers must check for null.
     * A null type throws in the switch.
     */
    public static Class<?> getActivityClass(String documentType) {
        switch (documentType) {
            case "PaymentOrder":
                return PaymentFormActivity.class;
            case "CancellationRequest":
                return CancellationRequestFormActivity.class;
            case "SystemFastPay":
            case "SystemFastPayBack":
                return SbpPaymentFormActivity.class;
            case "SystemFastPayQR":
                return CreateQRCodePetitionFormActivity.class;
            case "CorpCardBlock":
            case "CorpCardUnblock":
            case "CorpCardReissue":
            case "CorpCardAbroadOperReq":
            case "CorpCardLimitChange":
                return CorpCardPetitionFormActivity.class;
            case "FreeDocToBank":
                return FreeDocumentFormActivity.class;
            case "ActWorkComplete":
            case "OutgoingInvoice":
                return InvoiceFormActivity.class;
        }

        return null;
    }

    /**
     * A non-empty pam wins, otherwise the document's ReceiverPAM field is shown. When currencySign
     * returns a sign it replaces the code, and an empty code leaves the amount without a suffix.
     * Each of the three lines, the last one too, ends with a newline.
     */
    public static String buildTransferDescription(BaseDocument document, String pam) {
        String receiverPhone = document.getFieldValue("ReceiverID");
        String receiverName = TextUtils.isEmpty(pam) ? document.getFieldValue("ReceiverPAM") : pam;
        String currCode = document.getFieldValue("CurrCode");
        String transferAmount = "";
        final String amountWithCurrency = AmountFormatter.formatWithPrefix(ValueParser.parseLocaleDouble(document.getFieldValue("Amount"), 0.0d), null);
        String sign = AmountTextFormatter.currencySign(currCode);
        if (sign != null) {
            currCode = sign;
        }
        transferAmount = TextUtils.isEmpty(currCode) ? amountWithCurrency : String.format("%s %s", amountWithCurrency, currCode);

        String text = "";
        text += MBSClient.getInstance().getString(R.string.receiver_label) +
                ": " + receiverName + "\n";
        text += MBSClient.getInstance().getString(R.string.phoneNumber) +
                ": " + receiverPhone + "\n";
        text += MBSClient.getInstance().getString(R.string.transferAmount) +
                ": " + transferAmount + "\n";

        return text;
    }

    /**
     * Writes into the bundle the caller supplies and returns nothing. The error form shows only a
     * close button. The warning form adds a cancel button and a three-item label and value list,
     * and its text is the fixed warning resource.
     */
    public static void fillSbpPamDialog(BaseDocument document, boolean errorDialog, String pam, String inn, int errorCode, Bundle bundle) {
        bundle.putBoolean("IS_OPERATION_DIALOG_TYPE", true);
        bundle.putString("Title", MBSClient.getInstance().getString(errorDialog ? R.string.sbpPamErrorTitle : R.string.sbpPamWarningTitle));
        bundle.putString("labelButtonPositive", MBSClient.getInstance().getString(errorDialog ? R.string.DialogClose : R.string.doConfirm));
        String text = "";
        String receiverPhone = document.getFieldValue("ReceiverID");
        if (errorDialog) {
            String receiverFirstName = document.getFieldValue("ReceiverName");
            String receiverMiddleName = document.getFieldValue("ReceiverMiddleName");
            String receiverLastName = document.getFieldValue("ReceiverSurname");
            // An empty middle name gives "first last", and otherwise "first middle last".
            String receiverFullName = TextUtils.isEmpty(receiverMiddleName) ?
                    String.format("%s %s", receiverFirstName, receiverLastName) :
                    String.format("%s %s %s", receiverFirstName, receiverMiddleName, receiverLastName);
            String receiverInn = document.getFieldValue("ReceiverINN");
            // Error code 3 selects the INN-mismatch template, and 4 the template for both PAM and
            // INN. Any other code falls back to the PAM-only template.
            switch (errorCode) {
                case 3:
                    text = MBSClient.getInstance().getString(R.string.sbpInnErrorTextTmpl, inn, receiverPhone, receiverInn);
                    break;
                case 4:
                    text = MBSClient.getInstance().getString(R.string.sbpPamAndInnErrorTextTmpl, receiverPhone, pam, inn, receiverFullName, receiverInn);
                    break;
                default:
                    text = MBSClient.getInstance().getString(R.string.sbpPamErrorTextTmpl, receiverPhone, pam, receiverFullName);
                    break;
            }
        } else {
            // The amount is formatted the same way as in buildTransferDescription: the currency
            // sign replaces the code when one is returned, and an empty code leaves the bare
            // amount.
            double amount = ValueParser.parseLocaleDouble(document.getFieldValue("Amount"), 0.0d);
            String currCode = document.getFieldValue("CurrCode");
            String transferAmount = "";
            final String amountWithCurrency = AmountFormatter.formatWithPrefix(amount, null);
            String sign = AmountTextFormatter.currencySign(currCode);
            if (sign != null) {
                currCode = sign;
            }
            transferAmount = TextUtils.isEmpty(currCode) ? amountWithCurrency : String.format("%s %s", amountWithCurrency, currCode);

            ArrayList<SimpleDictItem> items = new ArrayList<>(3);

            items.add(new SimpleDictItem(MBSClient.getInstance().getString(R.string.receiver_label), pam));
            items.add(new SimpleDictItem(MBSClient.getInstance().getString(R.string.phoneNumber), receiverPhone));
            items.add(new SimpleDictItem(MBSClient.getInstance().getString(R.string.transferAmount), transferAmount));

            bundle.putParcelableArrayList("DICTIONARY_ITEMS", items);
            bundle.putString("labelButtonNegative", MBSClient.getInstance().getString(R.string.doCancel));
            text = MBSClient.getInstance().getString(R.string.sbpPamWarningText);
        }

        bundle.putString("Text", text);
    }

    // Drops the actions that change documents when the client has no rights for them
    public static void filterActions(DocActionList actions) {
        // A null list is ignored rather than treated as an error.
        if (actions == null) {
            return;
        }
        // Without edit rights, 18 operation names are removed from the list. Operations not listed
        // here, such as PRINT_FORM or DOCUMENT_FORWARD, stay available.
        if (!ClientRights.canEditDocuments(MBSClient.getInstance().getForegroundState().getClientProfile())) {
            actions.removeAction("SAVE_TO_TEMPLATE");
            actions.removeAction("SAVE");
            actions.removeAction("REMOVE_SIGN");
            actions.removeAction("SIGN");
            actions.removeAction("SEND");
            actions.removeAction("EDIT");
            actions.removeAction("ADD");
            actions.removeAction("REFUSE");
            actions.removeAction("NEW");
            actions.removeAction("REVOKE");
            actions.removeAction("NEW_FROM_TEMPLATE");
            actions.removeAction("ACCEPT");
            actions.removeAction("CONFIRM");
            actions.removeAction("COMPLETE");
            actions.removeAction("SIGN_AND_SEND");
            actions.removeAction("REPEAT_PAYMENT");
            actions.removeAction("BACK_PAYMENT");
            actions.removeAction("SAVE_AND_FORWARD");
        }
    }

}
