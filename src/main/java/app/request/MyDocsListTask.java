/*
 * Requests one page of document headers across types ("document"/"alldocs"/"headers"), filtered by
 * customer, document types, optional category statuses and a date period. The parsed batches are
 * flattened into a list, HasMoreData is written back into the task arguments, and a
 * DictionaryRequestTask carrying the list is posted under requestId with 1020 on success or 1035
 * on failure.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.PaymentFormatUtils;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.DocumentBatchParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MyDocsListTask extends BaseRequestTask {
    public MyDocsListTask(MBSClient parent, String requestId, ClientProfile profile,
                             Bundle arguments) {
        super(parent, requestId, profile,
                arguments);
    }

    /**
     * Builds one "p" element holding page "p" and customer "g", one "t" per type, one "a" per
     * status id, and then an "f" period with start "b" and end "e". Absent strings are sent as "".
     */
    private void appendDocumentTypes(Document request) {
        Element param = request.createElement("p");
        int pageNumber = params.getInt("PageNumber", 0);
        String customerId = params.getString("CustomerBankRecordId", "");
        param.setAttribute("p", String.valueOf(pageNumber));
        param.setAttribute("g", customerId);
        String[] documentTypes = params.getStringArray("DocumentTypes");
        if (documentTypes != null) {
            String categoryName = params.getString("CategoryName", "");
            // Status ids from all types are gathered in a HashSet, so an id shared by several
            // types is sent once, in no fixed order. Ids are gathered only when a CategoryName is
            // given.
            Set categoryIds = new HashSet();

            for (String type : documentTypes) {
                Element element = request.createElement("t");
                element.setAttribute("n", type);
                param.appendChild(element);

                if (!TextUtils.isEmpty(categoryName)) {
                    List documentIds = AppServices.getDatabase().getStatusIds(type, categoryName);
                    if (documentIds != null) {
                        categoryIds.addAll(documentIds);
                    }
                }
            }

            for (Object categoryId1 : categoryIds) {
                // The cast requires getStatusIds to return Integer values.
                int categoryId = (Integer) categoryId1;
                Element element = request.createElement("a");
                element.setAttribute("s", Integer.toString(categoryId));
                param.appendChild(element);
            }
        }

        Element node = request.createElement("f");
        String startDate = params.getString("StartDatePeriod", "");
        String endDate = params.getString("EndDatePeriod", "");
        node.setAttribute("b", startDate);
        node.setAttribute("e", endDate);
        param.appendChild(node);
        request.getDocumentElement().appendChild(param);
    }

    @Override
    public void run() {
        try {
            Document request = createRequest("document", "alldocs", "headers");
            appendDocumentTypes(request);
            DocumentBatchParser processor = new DocumentBatchParser();
            boolean success = sendRequest(request, processor);
            List data = null;
            if (success) {
                data = PaymentFormatUtils.flattenTree(processor.getBatches());
                // True only when the parser is not active and the page is non-empty. For example,
                // 20 rows with isActive() false gives true. On failure the flag is left as it was.
                params.putBoolean("HasMoreData",
                        !(processor.isActive() || data == null || data.isEmpty()));
            }

            // On failure the posted result is null and the code is 1035.
            AsyncTaskBase dbTask = new DictionaryRequestTask(this,
                    success ? 1020 : 1035,
                    199);
            ((DictionaryRequestTask) dbTask).setResult(data);
            dbTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(this.requestId,
                    dbTask);
        } catch (Exception ex) {
            // nop
        } finally {
            AppServices.getRequestManager().remove(this);
        }

    }
}
