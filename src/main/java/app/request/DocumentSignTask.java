/*
 * Confirms a one-time code and then signs either a single document or a batch. run sends a
 * CHECKCODE put for the bundle's Document, or a MULTI_CHECKCODE action when there is none,
 * carrying either the challenge from prepareCode or the raw code. If the handler reports enabled,
 * reset() is called and sendSignature or sendMultiSignatures signs the prepared data from
 * SIGN_PARAMS in a second request. Each outcome goes to the action manager under requestId, as a
 * result Bundle or the collected errors.
 */
package app.request;

import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;

import app.ui2.SignBundleFactory;
import app.xml.ItemParser;
import app.xml.StatsHandler;
import app.xml.StatusElementHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;

import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentSignTask extends BaseRequestTask {
    private final BaseDocument baseDocument;
    private final String authProfileUid;
    private final String documentType;
    /**
     * Set by prepareCode. signData signs with keyPair.first, while keyPair.second goes into the
     * sign session.
     */
    private Pair<BigInteger, BigInteger> keyPair;
    private SignBundleFactory.SignSession signSession;

    public DocumentSignTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
        // A null Document selects the batch path throughout run.
        baseDocument = bundle.getParcelable("Document");
        authProfileUid = bundle.getString("AuthProfileUID");
        documentType = bundle.getString("DocumentType");
    }

    /**
     * Batch requests target DocumentType and add a RequestedAction element with the given action
     * plus a u element holding the auth profile uid.
     */
    private Document buildActionRequest(String action) {
        Document document = super.createRequest("document", documentType, "put");
        Element element = document.createElement("RequestedAction");
        element.setAttribute("v", action);
        document.getDocumentElement().appendChild(element);
        element = document.createElement("u");
        element.setTextContent(authProfileUid);
        document.getDocumentElement().appendChild(element);
        return document;
    }

    /**
     * The single-document check uses the document's own type name and lets the document write its
     * CHECKCODE details with the BankTempID from params.
     */
    private Document buildCheckCodeRequest() {
        String bankTempId = params.getString("BankTempID");
        Document document = super.createRequest("document", baseDocument.getTypeName(), "put");
        baseDocument.appendActionDetails(document, document.getDocumentElement(), "CHECKCODE", bankTempId);
        return document;
    }

    private void sendMultiSignatures() {
        Bundle signParams = profile.getSession().getBundle().getBundle("SIGN_PARAMS");
        // DATA_FOR_SIGN_BUNDLE maps each document id to the bytes to sign for it.
        Bundle dataForSign = signParams.getBundle("DATA_FOR_SIGN_BUNDLE");
        Document document = buildActionRequest("MULTI_SIGNATURE");
        // Each entry adds one sign element with the document id and its Base64 signature, and all
        // of them go out in one request.
        for (String documentId : dataForSign.keySet()) {
            String signature = signData(signParams, dataForSign.getByteArray(documentId));
            Element signElement = document.createElement("sign");
            signElement.setAttribute("id", documentId);
            signElement.setTextContent(signature);
            document.getDocumentElement().appendChild(signElement);}
        StatsHandler stats = new StatsHandler();
        // The reply's counts of all, successful, failed, signed, unsigned, sent and unsent
        // documents are copied into the result bundle.
        if (super.sendRequest(document, stats)) {
            Bundle result = new Bundle();
            result.putInt("ALL_COUNT", stats.getAll());
            result.putInt("SUCCESS_COUNT", stats.getSuccess());
            result.putInt("FAIL_COUNT", stats.getFail());
            result.putInt("SIGNED_COUNT", stats.getSigned());
            result.putInt("UNSIGNED_COUNT", stats.getUnsigned());
            result.putInt("SENT_COUNT", stats.getSend());
            result.putInt("UNSENT_COUNT", stats.getUnsent());
            AppServices.getActionManager().setSuccessResult(requestId, result);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    private void sendSignature() {
        Bundle signParams = profile.getSession().getBundle().getBundle("SIGN_PARAMS");
        // Single-document data comes from DATA_FOR_SIGN_BYTE rather than from a per-id map.
        String signature = signData(signParams, signParams.getByteArray("DATA_FOR_SIGN_BYTE"));
        // The note and signature are set on the document before it writes its SIGNATURE details
        // with the BankTempID.
        baseDocument.setNote(authProfileUid);
        baseDocument.setMobileSignatures(signature);
        String bankTempId = params.getString("BankTempID");
        Document document = super.createRequest("document", baseDocument.getTypeName(), "put");
        baseDocument.appendActionDetails(document, document.getDocumentElement(), "SIGNATURE", bankTempId);
        ItemParser parser = new ItemParser();
        if (super.sendRequest(document, parser)) {
            Bundle result = new Bundle();
            // On success, the result carries the status, bank record id and document number read
            // by ItemParser.
            result.putInt("Status", parser.getStatus());
            result.putString("BankRecordID", parser.getIdentifier());
            result.putString("DocumentNumber", parser.getName());
            AppServices.getActionManager().setSuccessResult(requestId, result);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Stores keyPair and signSession for signData to use later. run calls it for every code, so
     * signData also has the key when the card has signing disabled and the raw code is sent.
     */
    private String prepareCode(String code) {
        Bundle signParams = profile.getSession().getBundle().getBundle("SIGN_PARAMS");
        int signVersion = signParams.getInt("SIGN_VERSION");
        String pubKeyAlgorithm = signParams.getString("PUBKEY_ALGORITHM");
        // The code itself is parsed into the key pair, so each new code replaces the key used by
        // signData.
        keyPair = SignBundleFactory.parseKey(code);
        long timeStart = signParams.getLong("TIME_START");
        long timeEnd = signParams.getLong("TIME_END");
        // The session also takes the public key algorithm and the time window from TIME_START and
        // TIME_END. Its challenge is what prepareCode returns.
        signSession = new SignBundleFactory.SignSession(signVersion, authProfileUid, keyPair.second, pubKeyAlgorithm, timeStart, timeEnd);
        return signSession.getChallenge();
    }

    private String signData(Bundle signParams, byte[] data) {
        int signVersion = signParams.getInt("SIGN_VERSION");
        String telephone = signParams.getString("TELEPHONE", "");
        String codeId = signParams.getString("CODE_ID", "");
        String hashAlgorithm = signParams.getString("HASH_ALGORITHM");
        double timestamp = SignBundleFactory.currentTimestamp();
        // The code id becomes TELEPHONE|CODE_ID, e.g. "T" and "C" give "T|C". Both default to
        // empty, which gives "|".
        codeId = telephone.concat("|").concat(codeId);
        // The hash covers the data, the auth profile uid, the combined code id and the current
        // timestamp, and the same code id and timestamp are passed to buildSignature.
        byte[] hash = SignBundleFactory.hashForSign(data, authProfileUid, codeId, timestamp);
        // Signing the hash with keyPair.first gives a pair of numbers, which are packed together
        // with the session into the signature bytes.
        Pair<BigInteger, BigInteger> signedHash = SignBundleFactory.signHash(keyPair.first, hash);
        data = SignBundleFactory.buildSignature(signVersion, "SMS", authProfileUid, codeId, timestamp, hashAlgorithm, signedHash.first, signedHash.second, signSession);
        // NO_WRAP keeps the Base64 text on a single line inside the XML text content.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    @Override
    public void run() {
        try {
            Document document;
            if (baseDocument != null) {
                document = buildCheckCodeRequest();
            } else document = buildActionRequest("MULTI_CHECKCODE");
            String code = params.getString("CODE");
            Element codeElement = document.createElement("c");
            String challenge = prepareCode(code);
            // Cards with signing enabled send the challenge instead of the raw code.
            codeElement.setTextContent(profile.getCard().isSignEnabled() ? challenge : code);
            document.getDocumentElement().appendChild(codeElement);
            StatusElementHandler checkHandler = new StatsHandler();
            if (super.sendRequest(document, checkHandler)) {
                // When the handler is not enabled, no signing happens. getPosition is reported as
                // AttemptsLeft through setSuccessResult, not as an error.
                if (checkHandler.isEnabled()) {
                    reset();
                    if (baseDocument != null) sendSignature();
                    else sendMultiSignatures();
                } else {
                    Bundle result = new Bundle();
                    result.putInt("AttemptsLeft", checkHandler.getPosition());
                    AppServices.getActionManager().setSuccessResult(requestId, result);
                }
            } else {
                // A failed check send reports the collected errors, and nothing is signed.
                AppServices.getActionManager().setErrorResult(requestId, errors);
            }
        } catch (Exception e) {
            // On any exception, reset() runs first, then the errors collected so far are
            // reported.
            reset();
            AppServices.getActionManager().setErrorResult(requestId, errors);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
