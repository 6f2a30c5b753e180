/*
 * Requests one page of filing items from the warningcard dictionary, filtered by account, type,
 * date range, amount range, document number, document type and acceptance value read from params.
 * FilingListParser parses the reply; on success its item list becomes the result of a pending UI
 * event, and HasMoreData in params tells the caller whether another page exists. Success and
 * failure both post a DictionaryRequestTask, with code 1020 or 1035, and the task always removes
 * itself from the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.FilingItem;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.xml.FilingListParser;

public class FilingListTask extends BaseRequestTask {

    public FilingListTask(MBSClient client, String taskKey, ClientProfile profile,
                          Bundle data) {
        super(client, taskKey, profile, data);
    }

    @Override
    public void run() {
        try {
            int page = params.getInt("PageNumber", 0);
            String docOrgId = params.getString("CustomerBankRecordId", "");
            // AccountID defaults to -1; when getAccountById finds no account, attribute a is sent
            // empty.
            int accountId = params.getInt("AccountID", -1);
            Account account = profile.getAccountById(accountId);
            String filingType = params.getString("FilingType", "");
            String fromDate = params.getString("StartDatePeriod", "");
            String toDate = params.getString("EndDatePeriod", "");
            // Amounts are passed through AmountFormatter before sending, and a null formatter
            // result is sent as an empty attribute.
            String sumF = AmountFormatter.formatString(params
                    .getString("MinAmount"));
            String sumT = AmountFormatter.formatString(params
                    .getString("MaxAmount"));
            String documentNumberTmp = params.getString("FilingNumber", "");
            String documentType = params.getString("FilingDocumentType", "");
            String filingAccept = params.getString("FilingAccept", "");
            // ListType defaults to 1 and is sent as attribute s.
            int listType = params.getInt("ListType", 1);
            Document requestBody = createRequest("dictionary", "warningcard",
                    "user");
            Element element = requestBody.createElement("p");
            element.setAttribute("p", String.valueOf(page));
            element.setAttribute("o", docOrgId != null ? docOrgId : "");
            element.setAttribute("a", account != null ? account.getAccountNumber() : "");
            element.setAttribute("t",
                    filingType != null ? filingType : "");
            element.setAttribute("b",
                    fromDate != null ? fromDate : "");
            element.setAttribute("e",
                    toDate != null ? toDate : "");
            element.setAttribute("sf",
                    sumF != null ? sumF : "");
            element.setAttribute("st",
                    sumT != null ? sumT : "");
            element.setAttribute("dn",
                    documentNumberTmp != null ? documentNumberTmp : "");
            element.setAttribute("dt",
                    documentType != null ? documentType : "");
            element.setAttribute("ar",
                    filingAccept != null ? filingAccept : "");
            element.setAttribute("s",
                    String.valueOf(listType));
            requestBody.getDocumentElement().appendChild(element);
            FilingListParser parser = new FilingListParser();
            boolean success = sendRequest(requestBody, parser);
            List<FilingItem> items = null;
            if (success) {
                items = parser.getItems();
                // The page counts as last when the parser returns null, no items, or its last
                // flag; a non-empty page with isLast false sets HasMoreData to true.
                boolean lastPage = (items == null) || items.isEmpty()
                        || parser.isLast();
                params.putBoolean("HasMoreData", !lastPage);
            }
            int resultType = success ? 1020 : 1035;
            AsyncTaskBase event = new DictionaryRequestTask(this,
                    resultType, 199);
            // After a failed send items is still null, so the event carries a null result.
            event.setResult(items);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } catch (Exception e) {
            // errors are reported as a failed result; the task is still completed below
            AsyncTaskBase event = new DictionaryRequestTask(this, 1035, 199);
            event.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, event);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }

}
