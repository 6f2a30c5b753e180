/*
 * Fetches one currency transfer by its bank record id and passes it to the UI. fetchTransfer
 * builds a document/CurTransfer/get request with a p element carrying the id in attribute i,
 * parses the reply with CurTransferParser and returns null when the send fails. run turns that
 * into a DocumentLoadTask queued under requestId.
 */
package app.request;

import android.os.Bundle;

import app.async.DocumentLoadTask;
import app.xml.CurTransferParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CurTransfer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CurTransferFetchTask extends BaseRequestTask {

    public CurTransferFetchTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
    }

    private CurTransfer fetchTransfer() {
        // A missing BankRecordID is sent as an empty i attribute rather than raising an error.
        String bankRecordId = params.getString("BankRecordID", "");
        Document document = super.createRequest("document", "CurTransfer", "get");
        Element element = document.createElement("p");
        element.setAttribute("i", bankRecordId);
        document.getDocumentElement().appendChild(element);
        CurTransferParser parser = new CurTransferParser();
        if (super.sendRequest(document, parser)) {
            return parser.finishTransfer();
        } else return null;
    }

    @Override
    public void run() {
        try {
            DocumentLoadTask task;
            CurTransfer transfer = fetchTransfer();
            // A null transfer from a failed send still gets a task, with status 3 and a null
            // document, so the UI hears back unless an exception is thrown.
            int status = (transfer != null) ? 1 : 3;
            task = new DocumentLoadTask(this, status, 199);
            task.setDocument(transfer);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
