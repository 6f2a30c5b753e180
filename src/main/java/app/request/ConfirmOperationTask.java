/*
 * Runs one step of an operation-confirmation exchange with the server: fetching crypto profiles,
 * starting a confirmation, or checking a code, chosen by CONFIRM_STEP. The constructor reads the
 * operation type, step, confirmation method and profile UID from the Bundle once. Each step builds
 * an XML request, picks a response handler matching authType, sends both through the base class
 * and packs the handler's output into a result Bundle. Results go into params with a pending UI
 * event, or to the action manager when IS_FROM_ACTION_MANAGER is set, and every run ends by
 * removing the task from the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.action.model.ActionFilter.ActionPermission;
import com.valritix.mbcphone.widget.action.model.ActionFilter.ActionStage;

import java.util.ArrayList;

import app.async.AsyncTaskBase;
import app.async.TagStatusTask;
import app.xml.BaseResponseHandler;
import app.xml.CryptoKeysParser;
import app.xml.ParameterHandler;
import app.xml.PcResultParser;
import app.xml.ReferenceHandler;
import app.xml.SignedDataParser;
import app.xml.StatsHandler;
import app.xml.StatusElementHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ConfirmOperationTask extends BaseRequestTask {

    private final ActionPermission operationType;
    private final ActionStage confirmStep;
    private final ConfirmationMethod authType;
    private final String authProfileUid;

    public ConfirmOperationTask(MBSClient client, String taskKey,
                                ClientProfile profile, Bundle data) {
        super(client, taskKey, profile, data);
        // The casts expect these enum types under these keys; a missing key leaves the field null,
        // and the later switch or ordinal call then throws inside run's try.
        operationType = (ActionPermission) data
                .getSerializable("OperationType");
        confirmStep = (ActionStage) data
                .getSerializable("CONFIRM_STEP");
        authType = (ConfirmationMethod) data
                .getSerializable("AuthType");
        authProfileUid = data.getString("AuthProfileUID");
    }

    /**
     * Builds the dictionary request for the crypto profile list, taking the document type from
     * params.
     */
    private Document buildCryptoProfileRequest() {
        String docType = params.getString("DocumentType");
        Document requestBody = createRequest("dictionary",
                "confirmcryptoprofile", "getdict");
        Element element = requestBody.createElement("p");
        // The enum ordinal is sent, so reordering ActionPermission constants changes the
        // request.
        element.setAttribute("operType",
                String.valueOf(operationType.ordinal()));
        element.setAttribute("docType", docType);
        requestBody.getDocumentElement().appendChild(element);
        return requestBody;
    }

    /**
     * The start request names the confirming profile through attribute u; createStartResponse
     * supplies the handler for its reply.
     */
    private Document buildStartRequest() {
        Document requestBody = createRequest("confirm", "start", "user");
        Element element = requestBody.createElement("p");
        element.setAttribute("operType",
                String.valueOf(operationType.ordinal()));
        element.setAttribute("u", authProfileUid);
        requestBody.getDocumentElement().appendChild(element);
        return requestBody;
    }

    private void handleConfirm() {
        Document requestBody = buildConfirmRequest();
        BaseResponseHandler parser = createConfirmResponse();
        if (super.sendRequest(requestBody, parser)) {
            Bundle data = new Bundle();
            // E_TOKEN and SMS put AttemptsLeft only when the handler reports not enabled, so in
            // the other case the Bundle stays empty; every other method reports the accepted and
            // rejected flags instead.
            switch (authType) {
                case E_TOKEN:
                case SMS:
                    StatusElementHandler aTmp = (StatusElementHandler) parser;
                    if (!aTmp.isEnabled()) {
                        data.putInt("AttemptsLeft", aTmp.getPosition());
                    }
                    break;
                default:
                    // This cast relies on the handler that createConfirmResponse built for the
                    // same authType.
                    PcResultParser bTmp = (PcResultParser) parser;
                    data.putBoolean("ElbeTorConfirmed",
                            bTmp.isAccepted());
                    data.putBoolean("ElbeTorCanceled",
                            bTmp.isRejected());
                    break;
            }
            finishWithResult(data);
        } else {
            finishWithError();
        }
    }

    /**
     * The handler class chosen here must match the casts in handleConfirm for the same authType,
     * or the cast there throws a ClassCastException.
     */
    private BaseResponseHandler createConfirmResponse() {
        BaseResponseHandler handler = null;
        switch (authType) {
            case PAY_CONTROL:
                handler = new PcResultParser();
                break;
            case E_TOKEN:
                handler = new ParameterHandler(2);
                break;
            default:
                handler = new StatsHandler();
                break;
        }
        return handler;
    }

    /**
     * handleStart and checkElbeTor cast this handler back by authType, so their cases must stay in
     * step with this switch.
     */
    private BaseResponseHandler createStartResponse() {
        BaseResponseHandler handler = null;
        switch (authType) {
            case PAY_CONTROL:
                handler = new ReferenceHandler(1);
                break;
            case E_TOKEN:
                handler = new ParameterHandler(1);
                break;
            default:
                handler = new SignedDataParser(1);
                break;
        }
        return handler;
    }

    /**
     * Only PAY_CONTROL is gated: the reply's reference must equal "1", otherwise the task is
     * cancelled and false is returned, sending handleStart down its error path; other methods
     * always pass.
     */
    private boolean checkElbeTor(BaseResponseHandler parser) {
        boolean operationAllowed = true;
        if (authType == ConfirmationMethod.PAY_CONTROL) {
            operationAllowed = "1".equals(((ReferenceHandler) parser).getRef());
        }
        if (!operationAllowed) {
            cancel();
        }
        return operationAllowed;
    }

    /**
     * With the flag absent the default false applies, so the task reports through params and a UI
     * event.
     */
    private boolean isNotFromActionManager() {
        return !params.getBoolean("IS_FROM_ACTION_MANAGER", false);
    }

    /**
     * Merges the result into params and posts status 1, or hands the Bundle to the action manager
     * under requestId.
     */
    private void finishWithResult(Bundle data) {
        if (isNotFromActionManager()) {
            params.putAll(data);
            sendResult(1);
        } else {
            AppServices.getActionManager().setSuccessResult(requestId, data);
        }
    }

    /**
     * Posts status 2, or passes the base class's errors to the action manager under requestId.
     */
    private void finishWithError() {
        if (isNotFromActionManager()) {
            sendResult(2);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Profiles are copied into a new ArrayList because Bundle.putParcelableArrayList takes an
     * ArrayList.
     */
    private void loadProfiles() {
        Document requestBody = buildCryptoProfileRequest();
        CryptoKeysParser parser = new CryptoKeysParser(1);
        if (super.sendRequest(requestBody, parser)) {
            Bundle data = new Bundle();
            data.putParcelableArrayList("Profiles",
                    new ArrayList<>(parser.getKeys()));
            finishWithResult(data);
        } else {
            finishWithError();
        }
    }

    private void handleStart() {
        Document requestBody = buildStartRequest();
        BaseResponseHandler parser = createStartResponse();
        // The && short-circuits, so checkElbeTor only sees a parsed reply and can still turn a
        // successful send into an error.
        if (super.sendRequest(requestBody, parser) && checkElbeTor(parser)) {
            Bundle data = new Bundle();
            switch (authType) {
                case PAY_CONTROL:
                    // The transaction ID is stored only while the ElbeTor service reports enabled;
                    // a null ID is stored as an empty string.
                    if (AppServices.getElbeTor().isEnabled()) {
                        String refStr = ((ReferenceHandler) parser)
                                .getTransactionId();
                        data.putString("PC_TRANSACTION_ID",
                                refStr != null ? refStr : "");
                    }
                    break;
                case E_TOKEN:
                    data.putString("ETOKEN_NUMBER",
                            ((ParameterHandler) parser).getCode());
                    break;
                default:
                    data.putString("TELEPHONE",
                            ((SignedDataParser) parser).getId());
                    // Records the wall-clock time, in milliseconds, at which the start reply was
                    // handled.
                    data.putLong("CODE_TIME", System.currentTimeMillis());
                    break;
            }
            finishWithResult(data);
        } else {
            finishWithError();
        }
    }

    private void sendResult(int result) {
        AsyncTaskBase event = new TagStatusTask(this, result, 199);
        event.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
    }

    /**
     * PAY_CONTROL sends pccheck with no p element; other methods send check with the CODE from
     * params, empty if absent, and the profile UID.
     */
    private Document buildConfirmRequest() {
        String reqName = authType == ConfirmationMethod.PAY_CONTROL ? "pccheck"
                : "check";
        Document requestBody = createRequest("confirm", reqName, "user");
        if (authType != ConfirmationMethod.PAY_CONTROL) {
            String code = params.getString("CODE", "");
            Element element = requestBody.createElement("p");
            element.setAttribute("c", code);
            element.setAttribute("u", authProfileUid);
            requestBody.getDocumentElement().appendChild(element);
        }
        return requestBody;
    }

    @Override
    public void run() {
        try {
            switch (confirmStep) {
                case PROFILES_LIST:
                    loadProfiles();
                    break;
                case START:
                    handleStart();
                    break;
                default:
                    handleConfirm();
                    break;
            }
        } catch (Exception e) {
            // Any exception cancels the task and reports an error; the finally block still removes
            // the task.
            cancel();
            finishWithError();
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
