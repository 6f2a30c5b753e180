/*
 * Loads one page of currency-transfer headers grouped by day. run creates a
 * document/CurTransfer/headersbyday request, and appendHeaders adds a p element holding the page,
 * customer id and status filters plus an f element that appendFilters fills with date, receiver,
 * amount and account criteria. The CurTransferParser batches are flattened into one list and
 * passed to a DictionaryRequestTask queued under requestId. HasMoreData is written back into
 * params for the next page request.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.AmountFormatter;
import app.account.PaymentFormatUtils;
import app.account.StatusColors;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CustomerContext;
import app.xml.CurTransferParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CurTransferListTask extends BaseRequestTask {

    public CurTransferListTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
    }

    private void appendHeaders(Document document) {
        List<Integer> statusIds = null;
        int listType = params.getInt("ListType", 0);
        String categoryName = params.getString("CategoryName", "");
        Element headers = document.createElement("p");
        int pageNumber = params.getInt("PageNumber", 0);
        String customerBankRecordId = params.getString("CustomerBankRecordId", "");
        headers.setAttribute("p", String.valueOf(pageNumber));
        headers.setAttribute("g", customerBankRecordId);
        // A Status key takes precedence over CategoryName: -1 means no status filter, -2 expands
        // to StatusColors.specialDocCodes, and any other value filters on that one status, e.g. 5
        // gives a single a element with s="5". The category's status ids are looked up in the
        // database only when there is no Status key.
        if (params.containsKey("Status")) {
            int status = params.getInt("Status");
            if (status != -1) {
                if (status == -2) {
                    statusIds = Arrays.asList(StatusColors.specialDocCodes);
                } else statusIds = Collections.singletonList(status);}
        } else if (!TextUtils.isEmpty(categoryName))
            statusIds = AppServices.getDatabase().getStatusIds("CurTransfer", categoryName);
        // Each status id becomes its own a child of p. With no filter, no a elements are added.
        if (statusIds != null) {
            for (int statusId : statusIds) {
                Element statusElement = document.createElement("a");
                statusElement.setAttribute("s", Integer.toString(statusId));
                headers.appendChild(statusElement);
            }
        }
        // The f element is always added, with s carrying ListType (default 0), even when
        // appendFilters adds nothing else to it.
        Element filter = document.createElement("f");
        filter.setAttribute("s", Integer.toString(listType));
        appendFilters(document, filter);
        headers.appendChild(filter);
        document.getDocumentElement().appendChild(headers);
    }

    private void appendFilters(Document document, Element filter) {
        String startDate = params.getString("StartDatePeriod", "");
        String endDate = params.getString("EndDatePeriod", "");
        String receiverName = params.getString("ReceiverName", "");
        String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
        String maxAmount = AmountFormatter.formatString(this.params.getString("MaxAmount"));
        boolean noStartDate = TextUtils.isEmpty(startDate);
        boolean noEndDate = TextUtils.isEmpty(endDate);
        boolean noReceiverName = TextUtils.isEmpty(receiverName);
        boolean noMinAmount = TextUtils.isEmpty(minAmount);
        boolean noMaxAmount = TextUtils.isEmpty(maxAmount);
        // All five criteria are written together as soon as any one is set, and unset ones go out
        // as empty strings. For example, setting only ReceiverName still yields empty b, e, w and
        // v attributes. The null checks turn a null value into an empty attribute.
        boolean hasFilter = !(noStartDate && noEndDate && noReceiverName && noMinAmount && noMaxAmount);
        if (hasFilter) {
            filter.setAttribute("b", (startDate == null) ? "" : startDate);
            filter.setAttribute("e", (endDate == null) ? "" : endDate);
            filter.setAttribute("m", (receiverName == null) ? "" : receiverName);
            filter.setAttribute("w", (minAmount == null) ? "" : minAmount);
            filter.setAttribute("v", (maxAmount == null) ? "" : maxAmount);}
        // Account ids the profile does not know are skipped. Each known account adds an s element
        // with its number and the BIC of the branch linked to its branch-customer id.
        int[] accountIds = this.params.getIntArray("AccountsIds");
        if (accountIds != null) {
            int count = accountIds.length;
            for (int index = 0; index < count; index++) {
                Account account = profile.getAccountById(accountIds[index]);
                if (account != null) {
                    CustomerContext customerContext = profile.getCardLink(account.getBranchesCustomersId());
                    Element accountElement = document.createElement("s");
                    accountElement.setAttribute("a", account.getAccountNumber());
                    accountElement.setAttribute("k", customerContext.getBranch().getBic());
                    filter.appendChild(accountElement);}
            }
        }
    }

    @Override
    public void run() {
        try {
            AsyncTaskBase task;
            Document document = super.createRequest("document", "CurTransfer", "headersbyday");
            appendHeaders(document);
            CurTransferParser parser = new CurTransferParser();
            List<?> transfers = null;
            boolean success = super.sendRequest(document, parser);
            if (success) {
                transfers = PaymentFormatUtils.flattenTree(parser.getBatches());
                // More data is reported only when the parser is not active and the page returned
                // at least one transfer. A failed send leaves HasMoreData as it was.
                boolean hasMoreData = !(parser.isActive() || transfers == null || transfers.isEmpty());
                params.putBoolean("HasMoreData", hasMoreData);}
            // 1020 carries the flattened list on success; 1035 goes out with a null result when
            // the send fails.
            int status = success ? 1020 : 1035;
            task = new DictionaryRequestTask(this, status, 199);
            task.setResult(transfers);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // An exception also queues a 1035 task, so the UI gets an answer even when building or
            // parsing the request fails.
            AsyncTaskBase failureTask = new DictionaryRequestTask(this, 1035, 199);
            failureTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failureTask);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
