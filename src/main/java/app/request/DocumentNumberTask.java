/*
 * Obtains a document number from the server for a document name, customer and creation time. After
 * a delivered send it queues a number task with code 1020 and the returned number; a failed send
 * or an exception queues 1035 without a number.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.xml.FieldValueHandler;

public class DocumentNumberTask extends BaseRequestTask {

    public DocumentNumberTask(MBSClient svc, String requestId, ClientProfile profile, Bundle data) {
        super(svc, requestId, profile, data);
    }

    @Override
    public void run() {
        try {
            FieldValueHandler handler = new FieldValueHandler();
            Document xml = createRequest("document", params.getString("DocumentName"), "documentnumber");
            Element p = xml.createElement("p");
            p.setAttribute("b", params.getString("CustomerBankRecordId"));
            // The creation time goes out as a decimal string of a long; getLong yields 0 when the
            // key is absent.
            p.setAttribute("a", Long.toString(params.getLong("DateTimeCreate")));
            xml.getDocumentElement().appendChild(p);
            // The fully qualified name is needed because this class has the same simple name.
            app.async.DocumentNumberTask task;
            if (sendRequest(xml, handler)) {
                task = new app.async.DocumentNumberTask(this, 1020,
                        199);
                task.setDocumentNumber(handler.getValue());
            } else {
                task = new app.async.DocumentNumberTask(this, 1035,
                        199);
            }
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // при ошибке в очередь ставится ответ об ошибке
            app.async.DocumentNumberTask task = new app.async.DocumentNumberTask(this, 1035,
                    199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }

}
