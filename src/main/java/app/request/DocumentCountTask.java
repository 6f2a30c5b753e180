/*
 * Counts documents per type for a page. The database first builds a map of status rules for the
 * requested types. The server request then lists those types and a filter made of the customer and
 * one selector per account. The reply handler, built around that map, supplies the counts. The map
 * is queued as the result either way, with 1020 after a delivered send and 1035 after a failed
 * one. An exception queues 1035 with no result.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CountedItem;
import app.xml.ValueMapHandler;

public class DocumentCountTask extends BaseRequestTask {

    public DocumentCountTask(MBSClient svc, String requestId,
                             ClientProfile profile, Bundle data) {
        super(svc, requestId, profile, data);
    }

    @Override
    public void run() {
        try {
            String[] types = params.getStringArray("DocumentTypes");
            String pageName = params.getString("PAGE_NAME", "");
            int[] ids = params.getIntArray("AccountsIds");
            String customer = params.getString("CustomerBankRecordId", "");

            // This locally built map is still the result after a failed send.
            Map<String, List<CountedItem>> result = AppServices.getDatabase().getStatusActionRules(types, pageName);

            Document xml = super.createRequest("document",
                    "alldocs", "countall");

            Element p = xml.createElement("p");
            Element filter = xml.createElement("f");
            // An absent customer id gives an empty g attribute rather than no attribute.
            filter.setAttribute("g", customer);
            // Every id must resolve to an account with a branch customer. If a lookup yields null,
            // the exception is caught and a failure task is queued.
            if (ids != null) {
                for (int id : ids) {
                    Account acct = profile.getAccountById(id);
                    Element sel = xml.createElement("s");
                    sel.setAttribute("a", acct.getAccountNumber());
                    sel.setAttribute("k", profile.getCardLink(acct.getBranchesCustomersId()).getBranch().getBic());
                    filter.appendChild(sel);
                }
            }
            // With no ids or no types, those elements are simply left out; the filter is appended
            // after any type elements either way.
            if (types != null) {
                for (String type : types) {
                    Element t = xml.createElement("t");
                    t.setAttribute("n", type);
                    p.appendChild(t);
                }
            }
            p.appendChild(filter);
            xml.getDocumentElement().appendChild(p);

            AsyncTaskBase task;

            ValueMapHandler handler = new ValueMapHandler(result);
            if (super.sendRequest(xml, handler)) {
                // After a delivered send, the handler's mappings replace the local map as the
                // result.
                result = handler.getMappings();
                task = new DictionaryRequestTask(this, 1020,
                        199);
            } else {
                task = new DictionaryRequestTask(this, 1035,
                        199);
            }

            task.setResult(result);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // при ошибке в очередь ставится ответ об ошибке
            AsyncTaskBase task = new DictionaryRequestTask(this, 1035, 199);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
