/*
 * Applies one action to a set of selected documents with a single "document"/"put" request that
 * lists the selected ids under a RequestedAction code. ActionID picks the path. REFUSE and SEND
 * report total, success and fail counts. SIGN and SIGN_AND_SEND return the keys from the reply
 * plus a new operation id for signing. Results go to the action manager under requestId. Any other
 * ActionID sends nothing and reports nothing.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;

import app.xml.CounterParser;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MultiDocumentActionTask extends BaseRequestTask {
    private final String documentType;
    private final String actionId;
    /**
     * Read as a serializable Set, so the order of the "a" elements follows that set's iteration
     * order.
     */
    private final Set<String> selectionIds;

    public MultiDocumentActionTask(MBSClient client, String requestId,
                                   ClientProfile profile, Bundle parameters) {
        super(client, requestId, profile, parameters);
        documentType = parameters.getString("DocumentType");
        actionId = params.getString("ActionID");
        selectionIds = (Set<String>) parameters.getSerializable("SELECTION_IDS");
    }

    /**
     * A delivered reply yields the three counts from CounterParser. A failed delivery reports the
     * task's accumulated errors list.
     */
    private void executeSimpleAction() {
        Document request = super.createRequest("document", documentType, "put");
        appendSelection(request);

        CounterParser counter = new CounterParser();
        if (super.sendRequest(request, counter)) {
            Bundle info = new Bundle();

            info.putInt("ALL_COUNT", counter.getTotal());
            info.putInt("SUCCESS_COUNT", counter.getSuccess());
            info.putInt("FAIL_COUNT", counter.getFail());

            AppServices.getActionManager().setSuccessResult(requestId, info);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    /**
     * REFUSE is sent as MULTI_DELETE. An unknown id yields "", but run never builds a request in
     * that case.
     */
    private String actionCode() {
        String code = "";
        switch (actionId) {
            case "REFUSE":
                code = "MULTI_DELETE";
                break;
            case "SEND":
                code = "MULTI_SEND";
                break;
            case "SIGN":
                code = "MULTI_SIGN";
                break;
            case "SIGN_AND_SEND":
                code = "MULTI_SIGN_GO";
                break;
        }
        return code;
    }

    /**
     * A delivered reply with no keys is an error: L312 is added before the errors are reported.
     * The operation id is a random UUID made locally, new on each call.
     */
    private void executeSignAction() {
        Document request = super.createRequest("document", documentType, "put");
        appendSelection(request);
        CounterParser counter = new CounterParser();
        if (super.sendRequest(request, counter)) {
            if (counter.getKeys().size() > 0) {
                Bundle info = new Bundle();
                String uid = UUID.randomUUID().toString();
                info.putParcelableArrayList("Profiles",
                        new ArrayList(counter.getKeys()));
                info.putString("OperationID", uid);
                AppServices.getActionManager().setSuccessResult(requestId, info);
            } else {
                addEmptySelectionError();
                AppServices.getActionManager().setErrorResult(requestId, errors);
            }
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    private void addEmptySelectionError() {
        errors.add(new Errors(0, "L312", AppServices.getString(R.string.ElectronicSignatureEmptyError)));
    }

    /**
     * The RequestedAction element comes first, followed by one "a" element per selected id. The
     * contract defaults to "", and an empty selection sends just the action element.
     */
    private void appendSelection(Document request) {
        String contract = params.getString("CustomerBankRecordId", "");
        Element action = request.createElement("RequestedAction");
        action.setAttribute("v", actionCode());
        action.setAttribute("g", contract);
        request.getDocumentElement().appendChild(action);
        // The loop variable actionId shadows the field; inside the loop it holds a selected
        // document id.
        for (String actionId : selectionIds) {
            Element selection = request.createElement("a");
            selection.setAttribute("id", actionId);
            request.getDocumentElement().appendChild(selection);
        }
    }

    @Override
    public void run() {
        try {
            // The first switch maps ActionID to 0–3 and the second groups those codes into the two
            // paths. Any other id leaves -1, which matches neither.
            int code = -1;
            switch (actionId) {
                case "REFUSE":
                    code = 0;
                    break;
                case "SEND":
                    code = 1;
                    break;
                case "SIGN":
                    code = 2;
                    break;
                case "SIGN_AND_SEND":
                    code = 3;
                    break;
                default:
            }
            switch (code) {
                case 0:
                case 1:
                    executeSimpleAction();
                    break;
                case 2:
                case 3:
                    executeSignAction();
                    break;
            }
        } catch (Exception ex) {
            // nop
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
