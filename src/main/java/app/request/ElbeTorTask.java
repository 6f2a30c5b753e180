/*
 * Runs one ElbeTor step per call, chosen by PC_ACTION. Each step builds an XML request with
 * createRequest and sends it through the parent's sendRequest with the matching parser. Start,
 * check and key-check steps pass their outcome to deliverResult or reportFailure. These two either
 * queue a TagStatusTask or answer through the action manager, depending on the
 * IS_FROM_ACTION_MANAGER flag in params. The key list step queues a DictionaryRequestTask instead.
 * The finally block in run removes the task from the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.async.TagStatusTask;
import app.xml.PcMapParser;
import app.xml.PcResultParser;

/**
 * Runs the one ElbeTor step chosen by PC_ACTION: start or check a transaction, add or remove a
 * key, list keys, or check a key.
 */
public class ElbeTorTask extends BaseRequestTask {

    private final String payAction;
    private final String transactionName;
    private final String profileUid;
    private final String keyId;

    public ElbeTorTask(MBSClient client, String requestId, ClientProfile profile, Bundle bundle) {
        super(client, requestId, profile, bundle);
        // All four values are read once from the bundle and stay fixed. PC_ACTION selects the
        // branch taken in run.
        payAction = bundle.getString("PC_ACTION");
        transactionName = bundle.getString("PC_TRANSACTION_NAME");
        profileUid = bundle.getString("AuthProfileUID");
        keyId = bundle.getString("PC_KEY_ID");
    }

    private void checkElbeTor() {
        // The lowercased transaction name leads the request, and the profile uid goes in as the
        // text of a u element.
        Document request = super.createRequest(transactionName.toLowerCase(), "check", "elbetor");
        Element profileElement = request.createElement("u");
        profileElement.setTextContent(profileUid);
        request.getDocumentElement().appendChild(profileElement);
        PcResultParser responseParser = new PcResultParser();

        if (super.sendRequest(request, responseParser)) {
            Bundle payBundle = new Bundle();
            payBundle.putBoolean("ElbeTorConfirmed", responseParser.isAccepted());
            payBundle.putBoolean("ElbeTorCanceled", responseParser.isRejected());

            // Only for managedevice with an accepted reply is the PC count added as DeviceState.
            // Otherwise the bundle carries just the confirmed and canceled flags.
            if ("managedevice".equals(transactionName)) {
                if (responseParser.isAccepted()) {
                    payBundle.putInt("DeviceState", responseParser.getPcCount());
                }
            }
            deliverResult(payBundle);
        } else {
            reportFailure();
        }
    }

    private void deliverResult(Bundle payBundle) {
        // When IS_FROM_ACTION_MANAGER is absent or false, the values are merged into this task's
        // params and a TagStatusTask with code 1 is queued. When the flag is true, the action
        // manager receives the bundle as the success result.
        if (isFromActionManager()) {
            params.putAll(payBundle);
            sendResult(1);
        } else {
            AppServices.getActionManager().setSuccessResult(requestId, payBundle);
        }
    }

    private void reportFailure() {
        // Follows the same flag as deliverResult: without the flag it queues a TagStatusTask with
        // code 2, and with it the collected errors go to the action manager.
        if (isFromActionManager()) {
            sendResult(2);
        } else {
            AppServices.getActionManager().setErrorResult(requestId, errors);
        }
    }

    // true unless the request came from the action manager
    private boolean isFromActionManager() {
        return !params.getBoolean("IS_FROM_ACTION_MANAGER", false);
    }

    private void updateKey(boolean addKeyAction) {
        // Adding and removing send the same request shape, a p element whose k attribute holds the
        // key id. Only the method name differs.
        String method = addKeyAction ? "add" : "delete";
        Document request = super.createRequest("dictionary", method, "elbetor");
        Element keyElement = request.createElement("p");
        keyElement.setAttribute("k", keyId);
        request.getDocumentElement().appendChild(keyElement);
        PcMapParser responseParser = new PcMapParser();
        super.sendRequest(request, responseParser);
    }

    private void loadKeys() {
        Document request = super.createRequest("dictionary", "keys", "elbetor");
        PcMapParser responseParser = new PcMapParser();
        // The parser's key map is set as the result whether or not sending succeeded, so the UI
        // task gets it with 1020 or 1035 alike.
        int resultCode = super.sendRequest(request, responseParser) ? 1020 : 1035;
        AsyncTaskBase uiTask = new DictionaryRequestTask(this, resultCode, 199);
        uiTask.setResult(responseParser.getPcMap());
        uiTask.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
    }

    private void startElbeTor(boolean attachRequest) {
        Document request = super.createRequest(transactionName.toLowerCase(), "start", "elbetor");
        Element profileElement = request.createElement("u");
        profileElement.setTextContent(profileUid);
        request.getDocumentElement().appendChild(profileElement);

        if ("managedevice".equals(transactionName)) {
            // For managedevice the request also carries a p element whose n attribute holds
            // BindName from params, or an empty string when absent.
            String bindName = params.getString("BindName", "");
            Element payElement = request.createElement("p");
            payElement.setAttribute("n", bindName);
            request.getDocumentElement().appendChild(payElement);
        }

        PcResultParser responseParser = new PcResultParser();
        if (super.sendRequest(request, responseParser)) {
            Bundle payBundle = new Bundle();
            // Only start_online returns the transaction id. start_offline delivers an empty bundle
            // on success.
            if (attachRequest) {
                payBundle.putString("PC_TRANSACTION_ID", responseParser.getTransactionId());
            }
            deliverResult(payBundle);
        } else {
            reportFailure();
        }
    }

    private void sendResult(int resultCode) {
        AsyncTaskBase uiTask = new TagStatusTask(this, resultCode, 199);
        uiTask.setAutoRemove(true);
        AppServices.getPendingUITaskManager().addPendingUITask(requestId, uiTask);
    }

    private void checkKey() {
        Document request = super.createRequest("dictionary", "checkkey", "elbetor");
        Element keyElement = request.createElement("p");
        keyElement.setAttribute("k", keyId);
        request.getDocumentElement().appendChild(keyElement);
        PcMapParser responseParser = new PcMapParser();

        if (super.sendRequest(request, responseParser)) {
            Bundle payBundle = new Bundle();
            // The key's active state from the reply is the only value delivered.
            payBundle.putBoolean("PC_KEY_CHECK_RESULT", responseParser.isActive());
            deliverResult(payBundle);
        } else {
            reportFailure();
        }
    }

    @Override
    public void run() {
        try {
            // A null PC_ACTION makes this switch throw a NullPointerException, and the catch turns
            // that into a reset and a reported failure. An action outside these cases matches
            // nothing.
            switch (payAction) {
                case "start_offline":
                case "start_online":
                    startElbeTor(payAction.equals("start_online"));
                    break;

                case "check_offline":
                case "check_online":
                    checkElbeTor();
                    break;

                case "key_added":
                case "key_removed":
                    updateKey(payAction.equals("key_added"));
                    break;

                case "keys_list":
                    loadKeys();
                    break;

                case "check_key":
                    checkKey();
                    break;
            }
        } catch (Exception ignored) {
            reset();
            reportFailure();
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
