/*
 * Prepares a signature for the confirmation method in AuthType. With a Document argument, it sends
 * the full document with a "DATAFORSIGN" action; otherwise it sends a "MULTI_DATA_FOR_SIGN"
 * request carrying the auth profile uid. The reply is parsed by a handler chosen by AuthType.
 * Signing parameters are stored in the session bundle under "SIGN_PARAMS", and the data needed for
 * the next step is reported through the action manager under requestId. Failures report the
 * accumulated errors. With NONE or any method that has no handler, nothing is sent or reported.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;

import app.xml.ParameterHandler;
import app.xml.ReferenceHandler;
import app.xml.SignDataBundleParser;
import app.xml.SignedDataParser;
import app.xml.StatusElementHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignDocumentTask extends BaseRequestTask {
    /**
     * Null on the multi-document path; run picks the request builder by this, and SMS picks its
     * parser by it.
     */
    private final BaseDocument baseDocument;
    private final String authProfileUid;
    private final String bankTempId;
    private final String documentType;
    /**
     * Defaults to NONE so that the switches on it never see null, which would throw.
     */
    private ConfirmationMethod authType;

    public SignDocumentTask(MBSClient client, String requestId,
                            ClientProfile profile, Bundle arguments) {
        super(client, requestId, profile, arguments);
        baseDocument = this.params.getParcelable("Document");
        authProfileUid = this.params.getString("AuthProfileUID");
        bankTempId = this.params.getString("BankTempID");
        authType = (ConfirmationMethod) this.params.getSerializable("AuthType");
        if (authType == null) {
            authType = ConfirmationMethod.NONE;
        }
        documentType = this.params.getString("DocumentType");
    }

    /**
     * Every handler is built with 1. For SMS, a single document gets SignedDataParser and the
     * multi-document path gets SignDataBundleParser; buildSmsSignBundle tells the two apart by
     * type.
     */
    private StatusElementHandler createSignData() {
        StatusElementHandler signData = null;
        switch (authType) {
            case E_TOKEN:
                signData = new ParameterHandler(1);
                break;
            case SMS:
                if (baseDocument != null) {
                    signData = new SignedDataParser(1);
                } else {
                    signData = new SignDataBundleParser(1);
                }
                break;
            case PAY_CONTROL:
                signData = new ReferenceHandler(1);
                break;
            default:
                break;
        }
        return signData;
    }

    /**
     * A SignDataBundleParser supplies a nested bundle under DATA_FOR_SIGN_BUNDLE; any other parser
     * supplies raw bytes under DATA_FOR_SIGN_BYTE. The other keys rename parser getters, e.g.
     * getCount() becomes SIGN_VERSION and getDescription() becomes CODE_ID. The local params
     * shadows the field.
     */
    private Bundle buildSmsSignBundle(SignedDataParser signData) {
        Bundle params = new Bundle();
        if (signData instanceof SignDataBundleParser) {
            params.putBundle("DATA_FOR_SIGN_BUNDLE",
                    ((SignDataBundleParser) signData).getBundle());
        } else {
            params.putByteArray("DATA_FOR_SIGN_BYTE", signData.getData());
        }
        params.putString("TELEPHONE", signData.getId());
        params.putString("CODE_ID", signData.getDescription());
        params.putInt("SIGN_VERSION", signData.getCount());
        params.putString("HASH_ALGORITHM", signData.getType());
        params.putString("PUBKEY_ALGORITHM", signData.getFormat());
        params.putLong("TIME_START", signData.getStartTime());
        params.putLong("TIME_END", signData.getEndTime());
        return params;
    }

    private Document buildSignRequestDocument() {
        Document document = super.createRequest("document", documentType, "put");
        Element action = document.createElement("RequestedAction");
        action.setAttribute("v", "MULTI_DATA_FOR_SIGN");
        document.getDocumentElement().appendChild(action);
        Element codeUid = document.createElement("u");
        codeUid.setTextContent(authProfileUid);
        document.getDocumentElement().appendChild(codeUid);
        return document;
    }

    /**
     * Modifies baseDocument: the auth profile uid is stored as its note before the action details
     * are appended with bankTempId.
     */
    private Document buildPayRequestDocument() {
        Document document = super.createRequest("document", baseDocument.getTypeName(), "put");
        baseDocument.setNote(authProfileUid);
        baseDocument.appendActionDetails(document, document.getDocumentElement(), "DATAFORSIGN", bankTempId);
        return document;
    }

    /**
     * E_TOKEN and SMS overwrite SIGN_PARAMS in the session bundle. PAY_CONTROL leaves any earlier
     * value there.
     */
    private void putSignParams(StatusElementHandler signData) {
        Bundle params;
        switch (authType) {
            case E_TOKEN:
                params = new Bundle();
                ParameterHandler handler = (ParameterHandler) signData;
                params.putString("ETOKEN_NUMBER",
                        handler.getCode());
                params.putInt("SIGN_VERSION", handler.getVersion());
                params.putByteArray("DATA_FOR_SIGN_BYTE",
                        handler.getContent());
                params.putString("HASH_ALGORITHM",
                        handler.getLabel());
                params.putString("PUBKEY_ALGORITHM",
                        handler.getDescription());
                params.putLong("TIME_START",
                        handler.getStartTime());
                params.putLong("TIME_END",
                        handler.getEndTime());
                profile.getSession().getBundle()
                        .putBundle("SIGN_PARAMS", params);
                break;
            case SMS:
                params = buildSmsSignBundle((SignedDataParser) signData);
                profile.getSession().getBundle()
                        .putBundle("SIGN_PARAMS", params);
                break;
            default:
                break;
        }
    }

    /**
     * Only PAY_CONTROL can fail this check: a reference other than "1" cancels the task, and run
     * then reports the errors.
     */
    private boolean checkControlResult(StatusElementHandler signData) {
        boolean result = true;
        if (authType == ConfirmationMethod.PAY_CONTROL &&
                !"1".equals(((ReferenceHandler) signData).getRef())) {
            result = false;
        }
        if (!result) {
            cancel();
        }
        return result;
    }

    /**
     * E_TOKEN returns the token number. The default branch is reached only by SMS, because run
     * stops earlier for any method that createSignData does not handle; it returns the phone and
     * the current time as CODE_TIME.
     */
    private void sendSignCode(StatusElementHandler signData) {
        Bundle params = new Bundle();
        String value;
        String key;
        switch (authType) {
            case E_TOKEN:
                value = ((ParameterHandler) signData).getCode();
                key = "ETOKEN_NUMBER";
                params.putString(key, value);
                break;
            case PAY_CONTROL:
                // With ElbeTor disabled the result bundle is empty. A null transaction id is
                // sent as "".
                if (AppServices.getElbeTor().isEnabled()) {
                    String transactionId = ((ReferenceHandler) signData).getTransactionId();
                    params.putString("PC_TRANSACTION_ID", transactionId != null ?
                            transactionId : "");
                }
                break;
            default:
                params.putString("TELEPHONE",
                        ((SignedDataParser) signData).getId());
                params.putLong("CODE_TIME",
                        System.currentTimeMillis());
                break;
        }
        AppServices.getActionManager().setSuccessResult(requestId, params);
    }

    @Override
    public void run() {
        try {
            Document payDocument = baseDocument != null ? buildPayRequestDocument() :
                    buildSignRequestDocument();
            StatusElementHandler signData = createSignData();
            if (signData != null) {
                // Because of short-circuit evaluation, the control check and its cancel run only
                // after a delivered reply.
                if (super.sendRequest(payDocument, signData) &&
                        checkControlResult(signData)) {
                    putSignParams(signData);
                    sendSignCode(signData);
                } else {
                    AppServices.getActionManager().setErrorResult(requestId, errors);
                }
            }
        } catch (Exception ex) {
            // On any exception the task is cancelled before the errors are reported.
            cancel();
            AppServices.getActionManager().setErrorResult(requestId, errors);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
