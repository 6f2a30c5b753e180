/*
 * Checks a counterparty by INN through a dictionary remotecorresp check request. After a delivered
 * send it queues code 202 with a bundle of the OGRN and the traffic-light colour and description.
 * A failed send queues 203 with no data. An exception queues nothing.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.RemoteCorrespTask;
import app.xml.AccountRefParser;

public class RemoteCorrespondentCheckTask extends BaseRequestTask {
    public RemoteCorrespondentCheckTask (MBSClient svc, String requestId, ClientProfile profile, Bundle data) {
        super (svc, requestId, profile, data);
    }

    @Override
    public void run () {
        try {
            AccountRefParser parser = new AccountRefParser ();
            Document xml = createRequest ("dictionary", "remotecorresp", "check");
            Element p = xml.createElement ("p");
            p.setAttribute ("i", params.getString ("INN"));
            xml.getDocumentElement ().appendChild (p);
            AsyncTaskBase task;
            if (sendRequest(xml, parser)) {
                Bundle data = new Bundle ();
                // The parser getters map to keys that don't share their names: owner to OGRN, unit
                // to colour, period to description.
                data.putString ("OGRN", parser.getOwner ());
                data.putString ("TRAFFIC_LIGHT_COLOR", parser.getUnit ());
                data.putString ("TRAFFIC_LIGHT_DESCRIPTION", parser.getPeriod ());
                task = new RemoteCorrespTask (this, 202, 199);
                task.setResult (data);
            } else {
                task = new RemoteCorrespTask (this, 203, 199);
            }
            task.setAutoRemove (true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // ошибки игнорируются
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
