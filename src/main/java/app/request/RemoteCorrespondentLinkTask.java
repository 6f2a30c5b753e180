/*
 * Links a counterparty by INN through a dictionary remotecorresp link request. It queues code 200
 * with the parser's label as the result after a delivered send, and 201 otherwise.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.RemoteCorrespTask;
import app.xml.LabelParser;

public class RemoteCorrespondentLinkTask extends BaseRequestTask {
    public RemoteCorrespondentLinkTask (MBSClient svc, String requestId, ClientProfile profile, Bundle data) {
        super (svc, requestId, profile, data);
    }

    @Override
    public void run () {
        try {
            LabelParser parser = new LabelParser ();
            Document xml = createRequest ("dictionary", "remotecorresp", "link");
            Element p = xml.createElement ("p");
            // Unlike the check task, this one sends a missing INN as an empty string.
            p.setAttribute ("i", params.getString ("INN", ""));
            xml.getDocumentElement ().appendChild (p);
            AsyncTaskBase task;
            if (sendRequest(xml, parser)) {
                task = new RemoteCorrespTask (this, 200, 199);
                task.setResult (parser.getLabel ());
            } else {
                task = new RemoteCorrespTask (this, 201, 199);
            }
            task.setAutoRemove (true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // ошибки игнорируются
        } finally {
            // If an exception skipped queuing a result, this removal is the only step that still
            // runs.
            AppServices.getRequestManager().remove(this);
        }
    }
}
