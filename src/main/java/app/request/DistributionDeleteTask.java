/*
 * Deletes one statement-distribution record on the server by sending its BankRecordID in a
 * "dictionary"/"StatementDistribution"/"delete" request. The call counts as successful only when
 * delivery succeeds and the status value is "1". A DictionaryRequestTask is then posted under
 * requestId with 2050 on success or 2055 otherwise, and the task removes itself from the request
 * manager in finally.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Errors;
import com.valritix.mbcphone.structures.StatementDistribution;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.StatusParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DistributionDeleteTask extends BaseRequestTask {
    public DistributionDeleteTask(MBSClient client, String requestId, ClientProfile profile, Bundle arguments) {
        super(client, requestId, profile, arguments);
    }

    @Override
    public void run() {
        try {
            StatementDistribution document = params.getParcelable("Document");
            Document request = createRequest("dictionary", "StatementDistribution", "delete");
            Element node = request.createElement("p");
            node.setAttribute("a", document.getMetaField("BankRecordID").getStringValue(""));
            request.getDocumentElement().appendChild(node);
            StatusParser processor = new StatusParser();
            boolean success = sendRequest(request, processor);
            if (success) {
                // A delivered reply with any other status becomes a failure with a generic error
                // added. A failed delivery adds no error here.
                success = "1".equals(processor.getStatusValue());
                if (!success) {
                    errors.add(new Errors(0, "0", AppServices.getString(R.string.AuthGeneralError)));
                }
            }
            AsyncTaskBase task = new DictionaryRequestTask(this, success ?
                    2050 : 2055, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception ex) {
            // Exceptions, such as a missing Document argument, post the same 2055 code.
            AsyncTaskBase task = new DictionaryRequestTask(this, 2055, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
