/*
 * Carries out one action on a document, chosen by the ActionID parameter: saving or signing,
 * sending for processing, refusing, completing, verifying or removing a signature, exporting a
 * print form, and saving templates. Each branch builds a request, sends it through the base class,
 * and reports under the request id to the action manager, either as a result or as the collected
 * errors. createTemplate, and the failure path for callers not marked as coming from the action
 * manager, queue a UI task instead. The constructor reads the action's inputs once, and run
 * removes the task from the request manager at the end.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.util.FileUtils;
import app.xml.SecurityInfoParser;
import app.xml.StatusValueHandler;

public class DocumentActionTask extends BaseRequestTask {

    /**
     * The parcelled document the action works on. Most branches read its type name or bank record
     * id, so if the Document key is missing they throw into run's catch.
     */
    protected BaseDocument document;
    /**
     * Selects the branch in run, and through isSignAction it also decides whether put and
     * putForced require signing keys.
     */
    protected String actionId;
    /**
     * The value FORCE sends save and sign actions to putForced; any other value is handed to the
     * document, together with the edit flag, when put builds its request.
     */
    protected String putAction;
    protected boolean editForm;

    public DocumentActionTask(MBSClient svc, String requestId,
                              ClientProfile profile, Bundle data) {
        super(svc, requestId, profile, data);
        this.document = params.getParcelable("Document");
        this.actionId = params.getString("ActionID");
        this.putAction = params.getString("PutAction");
        this.editForm = params.getBoolean("IsEditForm", false);
    }

    /**
     * Asks the server for permission to process the document. The BankRecordID parameter, when
     * present, overrides the document's own id, and the parser's field size comes back under
     * Status.
     */
    protected void requestProcessing() {
        BaseDocument doc = document;
        String bankRecordId = params.containsKey("BankRecordID")
                ? params.getString("BankRecordID")
                : doc.getBankRecordId();

        String docType = doc.getTypeName();
        // This is the only request in the class that passes an explicit version, "1.0", to
        // createRequest.
        Document out = super.createRequest("document", docType, "permissiontoprocess",
                "1.0"
        );

        Element e = out.createElement("p");
        e.setAttribute("n", "BankRecordID");
        e.setAttribute("v", bankRecordId);

        out.getDocumentElement().appendChild(e);

        SecurityInfoParser parser = newResponse();
        if (sendRequest(out, parser)) {
            Bundle result = new Bundle();
            result.putInt("Status", parser.getFieldSize());
            AppServices.getActionManager().setSuccessResult(requestId, result);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Sends the document with the put action and edit flag, which the document appends itself. For
     * a sign action the reply must carry either server controls or at least one key; when both are
     * missing, an empty-signature error is reported. Example: SIGN with empty controls and two
     * keys succeeds and returns both keys under Profiles; SIGN with controls set succeeds without
     * Profiles.
     */
    protected void put() throws Exception {
        BaseDocument document = this.document;
        String docType = document.getTypeName();

        Document xml = super.createRequest("document", docType, "put");
        document.appendRequestedAction(xml, "p", xml.getDocumentElement(), putAction, editForm);

        SecurityInfoParser parser = newResponse();
        if (sendRequest(xml, parser)) {
            String controls = parser.getCValue();
            boolean hasErrors = isSignAction() &&
                    TextUtils.isEmpty(controls) && parser.getKeys().isEmpty();
            if (!hasErrors) {
                Bundle result = new Bundle();
                result.putString("ServerControls", controls);
                result.putInt("Status", parser.getFieldSize());
                result.putString("DocumentNumber", parser.getFieldName());
                result.putString("BankRecordID", parser.getFieldId());
                result.putString("BankTempID", parser.getFieldDesc());
                result.putBoolean("IS_HARD_CONTROL_ERRORS", parser.isCryptoEnabled());
                result.putSerializable("VALIDATION_RESULT", parser.getValidationErrors());

                // Keys and a new random OperationID are added only when signing goes ahead without
                // server controls, so each such reply gets its own operation id.
                if (isSignAction() && TextUtils.isEmpty(controls)) {
                    String operationId = UUID.randomUUID().toString();
                    result.putParcelableArrayList("Profiles", new ArrayList<>(parser.getKeys()));
                    result.putString("OperationID", operationId);
                }

                AppServices.getActionManager().setSuccessResult(requestId, result);
                // Returning here skips the error result below, which is reached only after a
                // failed send or an empty signature.
                return;
            }
            reportEmptySignature();
        }

        AppServices.getActionManager().setErrorResult(requestId, errors);
    }

    /**
     * Repeats the put in FORCE mode for the id in the BankTempID parameter, the same key under
     * which put reports the parser's field description. Here the status decides instead of server
     * controls: a sign action whose status is not 39 and that has no keys is an empty signature,
     * while status 39 succeeds without Profiles.
     */
    protected void putForced() {
        BaseDocument document = this.document;
        String docType = document.getTypeName();
        String bankrecordId = params.getString("BankTempID");

        Document xml = super.createRequest("document", docType, "put");
        document.appendActionDetails(xml, xml.getDocumentElement(), "FORCE", bankrecordId);

        SecurityInfoParser parser = newResponse();
        if (sendRequest(xml, parser)) {
            boolean hasSignatureErrors = isSignAction() &&
                    parser.getFieldSize() != 39 && parser.getKeys().isEmpty();
            if (!hasSignatureErrors) {
                Bundle result = new Bundle();
                result.putInt("Status", parser.getFieldSize());
                result.putString("DocumentNumber", parser.getFieldName());
                result.putString("BankRecordID", parser.getFieldId());

                if (isSignAction() && parser.getFieldSize() != 39) {
                    String operationId = UUID.randomUUID().toString();
                    result.putParcelableArrayList("Profiles", new ArrayList<>(parser.getKeys()));
                    result.putString("OperationID", operationId);
                }

                AppServices.getActionManager().setSuccessResult(requestId, result);
                return;
            }
            reportEmptySignature();
        }

        AppServices.getActionManager().setErrorResult(requestId, errors);
    }


    /**
     * SIGN and SIGN_AND_SEND both count as signing; SAVE, SAVE_AND_FORWARD and SEND_NO_SIGN reach
     * put or putForced without the key check.
     */
    protected boolean isSignAction() {
        return "SIGN".equals(actionId) || "SIGN_AND_SEND".equals(actionId);
    }

    /**
     * A protected factory, so a subclass can supply another parser for the branches that call it;
     * saveToTemplate, createTemplate and sendDocument build their handlers directly.
     */
    protected SecurityInfoParser newResponse() {
        return new SecurityInfoParser();
    }

    /**
     * Sends a rejection with the record id as parameter "a", using the base class's
     * parameter-based sendRequest. The document type comes from the DocumentType parameter rather
     * than from the document, and a success carries no data.
     */
    private void refuse() {
        BaseDocument doc = document;
        String bankRecordId = params.containsKey("BankRecordID")
                ? params.getString("BankRecordID")
                : doc.getBankRecordId();
        String docType = params.getString("DocumentType");
        super.addParam("a", bankRecordId);

        if (super.sendRequest("document", docType, "rejection", newResponse())) {
            AppServices.getActionManager().setSuccessResult(requestId, null);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Completes the document by its own bank record id. A BankRecordID parameter is not checked
     * here, and a success carries no data.
     */
    private void complete() {
        Document out = super.createRequest("document", document.getTypeName(), "complete");
        Element request = out.createElement("p");
        request.setAttribute("a", document.getBankRecordId());
        out.getDocumentElement().appendChild(request);
        if (super.sendRequest(out, newResponse())) {
            AppServices.getActionManager().setSuccessResult(requestId, null);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * The success result is the parser's verify values, passed on without change.
     */
    private void verifySign() {
        BaseDocument document = this.document;
        Document xml = super.createRequest("document", document.getTypeName(), "verifysign");
        Element e = xml.createElement("p");
        e.setAttribute("n", "BankRecordID");
        e.setAttribute("v", document.getBankRecordId());
        xml.getDocumentElement().appendChild(e);
        SecurityInfoParser parser = newResponse();
        if (sendRequest(xml, parser)) {
            AppServices.getActionManager().setSuccessResult(requestId, parser.getVerifyValues());
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Asks for the signature uids of the document. A reply with no keys counts as an empty
     * signature; otherwise the keys go back under Profiles with a new random OperationID.
     */
    private void removeSign() {
        BaseDocument document = this.document;
        String docType = document.getTypeName();
        super.addParam("i", document.getBankRecordId());
        SecurityInfoParser parser = newResponse();
        if (super.sendRequest("document", docType, "uids", parser)) {
            if (!parser.getKeys().isEmpty()) {
                final Bundle bundle = new Bundle();

                String operationId = UUID.randomUUID().toString();
                bundle.putParcelableArrayList("Profiles",
                        new ArrayList<>(parser.getKeys()));
                bundle.putString("OperationID", operationId);
                AppServices.getActionManager().setSuccessResult(requestId, bundle);
                return;
            }
            reportEmptySignature();
        }
        AppServices.getActionManager().setErrorResult(requestId, errors);
    }


    /**
     * Saves the current document as a template, with an empty name when Name is absent. A failed
     * send short-circuits before isSuccessful and leaves the errors list as the send left it. A
     * delivered reply with a sign value other than "1" gets the general error from isSuccessful.
     */
    private void saveToTemplate() {
        BaseDocument doc = document;
        String docType = doc.getTypeName();
        String tempName = params.getString("Name", "");
        Document out = super.createRequest("document", docType, "savetemplate");
        Element e = out.createElement("p");
        e.setAttribute("a", doc.getBankRecordId());
        e.setAttribute("n", tempName);
        out.getDocumentElement().appendChild(e);
        SecurityInfoParser parser = new SecurityInfoParser();
        if (super.sendRequest(out, parser) && isSuccessful(parser)) {
            AppServices.getActionManager().setSuccessResult(requestId, null);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Works from parameters alone, without the document. The source record id defaults to empty,
     * and the template id is sent as "i" only when TEMPLATE_BANK_RECORD_ID is not empty. Unlike
     * the other branches, it answers with a UI task: 1040 on success, 1035 otherwise.
     */
    private void createTemplate() {
        String docType = params.getString("DocumentType");
        String tempName = params.getString("TemplateName", "");
        String docbrid = params.getString("BankRecordID", "");
        String tempbrid = params.getString("TEMPLATE_BANK_RECORD_ID");

        Document out = super.createRequest("document", docType, "savetemplate");
        Element e = out.createElement("p");
        e.setAttribute("a", docbrid);
        e.setAttribute("n", tempName);
        if (!TextUtils.isEmpty(tempbrid)) {
            e.setAttribute("i", tempbrid);
        }
        out.getDocumentElement().appendChild(e);
        SecurityInfoParser parser = new SecurityInfoParser();
        boolean success = super.sendRequest(out, parser) && isSuccessful(parser);
        showResult(success ? 1040 : 1035);
    }

    /**
     * Requests the document in the formats flagged by IsXLS, IsRTF, IsPDF and IsPNG. Each flag is
     * passed on as a string and is empty when absent. The record id parameter overrides the
     * document's id, and the type defaults to PaymentOrder.
     */
    private void sendDocument() {
        String docInternalRefId = params.containsKey("BankRecordID")
                ? params.getString("BankRecordID")
                : document.getBankRecordId();
        String formats_xls = params.getString("IsXLS", "");
        String formats_rtf = params.getString("IsRTF", "");
        String formats_pdf = params.getString("IsPDF", "");
        String formats_img = params.getString("IsPNG", "");
        Document out = super.createRequest("document", params.getString("DocumentType", "PaymentOrder"), "senddoc");
        Element e = out.createElement("p");
        e.setAttribute("i", docInternalRefId);
        out.getDocumentElement().appendChild(e);
        e = out.createElement("a");
        e.setAttribute("s", formats_xls);
        e.setAttribute("w", formats_rtf);
        e.setAttribute("p", formats_pdf);
        e.setAttribute("i", formats_img);
        out.getDocumentElement().appendChild(e);
        File printFormFile = null;
        StatusValueHandler valueHandler = new StatusValueHandler();
        boolean sent = sendRequest(out, valueHandler);
        // succeeds only when the answer carried both the file content and its name
        boolean success = false;
        // Only a reply value of 1 is looked at; any other value leaves success false, and no error
        // is added here.
        if (sent && valueHandler.getValue() == 1) {
            String extId = valueHandler.getLabel();
            String fileName = valueHandler.getFieldName();
            if (!TextUtils.isEmpty(extId) && !TextUtils.isEmpty(fileName)) {
                // Malformed input throws IllegalArgumentException, which
                // run turns into a general error.
                byte[] pdf = Base64.decode(extId, Base64.DEFAULT);
                // The decoded bytes are saved under the server's file name. A null file turns the
                // outcome into a failure with a save-file error.
                printFormFile = FileUtils.saveGeneratedPrintForm(client, pdf, fileName);
                if (printFormFile == null) {
                    errors.add(new Errors(0, "0", AppServices.getString(R.string.saveFileError)));
                    sent = false;
                }
                success = sent;
            }
        }
        if (success) {
            AppServices.getActionManager().setSuccessResult(requestId, printFormFile);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * Besides the check, this adds the general error whenever the sign value is not "1", so
     * callers must not add it again.
     */
    protected boolean isSuccessful(SecurityInfoParser parser) {
        boolean success = "1".equals(parser.getSignValue());
        if (!success) {
            addGeneralError();
        }
        return success;
    }

    /**
     * Reached only from run's catch. Requests not flagged IS_FROM_ACTION_MANAGER get a 1035 UI
     * task; the others get the error result through the action manager.
     */
    private void handleFailure() {
        if (isNotFromActionManager()) {
            showResult(1035);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    private boolean isNotFromActionManager() {
        return !params.getBoolean("IS_FROM_ACTION_MANAGER", false);
    }

    /**
     * Queues a self-removing result task under the request id, with the given code and 199.
     */
    private void showResult(int userMessageId) {
        AsyncTaskBase task = new DictionaryRequestTask(this, userMessageId, 199);
        task.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
    }

    /**
     * Adds the empty-signature text under the fixed code L312; every caller then falls through to
     * setErrorResult.
     */
    private void reportEmptySignature() {
        errors.add(new Errors(0, "L312", AppServices.getString(R.string.ElectronicSignatureEmptyError)));
    }

    @Override
    public void run() {
        try {
            // A null ActionID makes the string switch throw and ends in the catch. An unknown
            // value matches no case, so nothing is reported before the task is removed.
            switch (actionId){
                case "REMOVE_SIGN":{
                    removeSign();
                    break;
                }
                case "VERIFY_SIGN":{
                    verifySign();
                    break;
                }
                case "REFUSE":{
                    refuse();
                    break;
                }
                case "SAVE":
                case "SAVE_AND_FORWARD":
                case "SIGN_AND_SEND":
                case "SEND_NO_SIGN":
                case "SIGN": {
                    // FORCE is checked only for these save and sign actions.
                    if("FORCE".equals(putAction)){
                        putForced();
                    }else{
                        put();
                    }
                    break;
                }
                case "SEND": {
                    requestProcessing();
                    break;
                }
                case "DOCUMENT_FORWARD":
                case "PRINT_FORM": {
                    sendDocument();
                    break;
                }
                case "COMPLETE":{
                    complete();
                    break;
                }
                case "SAVE_TO_TEMPLATE":{
                    saveToTemplate();
                    break;
                }
                case "CREATE_TEMPLATE":{
                    createTemplate();
                    break;
                }
            }
        } catch (Exception e) {
            // The general error is added first, so the error result that handleFailure may set
            // includes it.
            addGeneralError();
            handleFailure();
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
