/*
 * Loads one page of push message history. The request carries the page number, the period bounds,
 * and one "a" element per message type. The handler's grouped messages are flattened into a single
 * list, which is queued as the result of a 1020 task. The list is null when the send fails. A
 * delivered send also writes HasMoreData back into the parameters.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.PaymentFormatUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.MessageListHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PushHistoryTask extends BaseRequestTask {
    public PushHistoryTask(MBSClient svc, String requestId, ClientProfile profile, Bundle data) {
        super(svc, requestId, profile, data);
    }

    @Override
    public void run() {
        try {
            Document xml = createRequest("dictionary", "history", "push");

            int pageNumber = params.getInt("PageNumber", 0);

            String startDate = params.getString("StartDatePeriod", "");
            String endDate = params.getString("EndDatePeriod", "");
            String pushHistoryType = params.getString("PushHistoryType", "");

            Element p = xml.createElement("p");
            p.setAttribute("p", String.valueOf(pageNumber));
            p.setAttribute("s", startDate);
            p.setAttribute("e", endDate);

            List<String> typesFilter = null;
            // A specific type filters to that type alone. An empty type or "all" expands to
            // income, outgo, doc and info, so the request always names at least one type.
            if (!TextUtils.isEmpty(pushHistoryType) && !pushHistoryType.equals("all")) {
                typesFilter = Collections.singletonList(pushHistoryType);
            } else {
                typesFilter = new ArrayList<>();
                typesFilter.add("income");
                typesFilter.add("outgo");
                typesFilter.add("doc");
                typesFilter.add("info");
            }

            if (typesFilter != null && !typesFilter.equals("all")) {
                for (String type : typesFilter) {
                    Element a = xml.createElement("a");
                    a.setAttribute("a", type);
                    p.appendChild(a);
                }
            }

            xml.getDocumentElement().appendChild(p);

            AsyncTaskBase task;
            MessageListHandler handler = new MessageListHandler();
            List messages = null;
            if (sendRequest(xml, handler)) {
                messages = PaymentFormatUtils.flattenTree(handler.getGroups());

                // More data is assumed only when the handler's readable flag is false and this
                // page yielded messages; an empty page sets it to false.
                boolean hasData = !handler.isReadable() && messages != null && !messages.isEmpty();
                // The flag goes into this task's own params bundle, not into the queued result.
                params.putBoolean("HasMoreData", hasData);
            }

            task = new DictionaryRequestTask(this,
                    1020,
                    199);

            task.setResult(messages);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // ошибки игнорируются
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
