/*
 * Requests a page of payment order headers grouped by day and flattens the parsed groups into one
 * list for the UI. addPaymentHeaders builds a p element with page, customer and status children
 * plus an f element. addAccountFilters then adds period, receiver, amount and account filters to
 * that f element. The list is posted as a DictionaryRequestTask under requestId with 1020 or 1035,
 * and HasMoreData is set in the Bundle.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.PaymentFormatUtils;
import app.account.AmountFormatter;
import app.account.StatusColors;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.DictionaryRequestTask;
import app.async.AsyncTaskBase;
import app.model.CustomerContext;
import app.xml.PaymentOrderParser;

/**
 * Загрузчик заголовков документов
 *
 */
public class PaymentHeadersLoadTask extends BaseRequestTask {

    public PaymentHeadersLoadTask(MBSClient client, String requestId, ClientProfile clientProfile, Bundle params) {
        super(client, requestId, clientProfile, params);
    }

    /**
     * Resulting shape: p(p=page, g=customer) with zero or more a(s=status) children and one
     * f(s=listType, t=paymentType, filters) child.
     */
    private void addPaymentHeaders(Document doc) {
        // Missing keys default to 0 or an empty string, so the p, g, s and t attributes are always
        // present.
        int paymentType = params.getInt("PaymentType", 0);
        int listType = params.getInt("ListType", 0);
        String categoryId = params.getString("CategoryName", "");

        Element param = doc.createElement("p");
        int pageNumber = params.getInt("PageNumber", 0);
        String customerBankRecordId = params.getString("CustomerBankRecordId", "");
        param.setAttribute("p", String.valueOf(pageNumber));
        param.setAttribute("g", customerBankRecordId);

        List<Integer> statuses = null;
        // An explicit Status takes precedence over CategoryName: -1 means no status filter, -2
        // sends the fixed list from StatusColors.specialDocCodes, and any other value is sent
        // alone.
        if (params.containsKey("Status")) {
            int status = params.getInt("Status");
            switch (status) {
            case -1:
                break;
            case -2:
                statuses = Arrays.asList(StatusColors.specialDocCodes);
                break;
            default:
                statuses = Collections.singletonList(status);
                break;
            }
        } else if (!TextUtils.isEmpty(categoryId)) {
            // Without Status, a non-empty category is mapped to its PaymentOrder status ids
            // through the database.
            statuses = AppServices.getDatabase().getStatusIds("PaymentOrder", categoryId);
        }
        if (statuses != null) {
            for (int status : statuses) {
                Element statusesParm = doc.createElement("a");
                statusesParm.setAttribute("s", Integer.toString(status));
                param.appendChild(statusesParm);
            }
        }

        Element typeParam = doc.createElement("f");
        typeParam.setAttribute("s", Integer.toString(listType));
        typeParam.setAttribute("t", Integer.toString(paymentType));
        addAccountFilters(doc, typeParam);
        param.appendChild(typeParam);

        doc.getDocumentElement().appendChild(param);
    }

    private void addAccountFilters(Document doc, Element typeParam) {
        String dateStart = params.getString("StartDatePeriod", "");
        String dateEnd = params.getString("EndDatePeriod", "");
        String paySystem = params.getString("ReceiverName", "");
        // Both amounts pass through AmountFormatter before being tested for emptiness.
        String amountMinStr = AmountFormatter.formatString(params.getString("MinAmount"));
        String amountMaxStr = AmountFormatter.formatString(params.getString("MaxAmount"));
        String accountNumbers = "";
        int[] receiverIds = params.getIntArray("ReceiverAccountsIds");
        if (receiverIds != null) {
            // Ids with no matching account are skipped; e.g. account numbers "A1" and "A2" build
            // "A1,A2," and the trailing comma is trimmed to "A1,A2".
            for (int id : receiverIds) {
                Account account = profile.getAccountById(id);
                if (account != null) {
                    accountNumbers += account.getAccountNumber().concat(",");
                }
            }
            if (!TextUtils.isEmpty(accountNumbers)) {
                accountNumbers = accountNumbers.substring(0, accountNumbers.length() - 1);
            }
        }
        // The six filter attributes are all-or-nothing: if any one is non-empty, all are written,
        // with missing ones as empty strings.
        boolean addFilter = !TextUtils.isEmpty(dateStart) || !TextUtils.isEmpty(dateEnd)
                        || !TextUtils.isEmpty(paySystem) || !TextUtils.isEmpty(amountMinStr)
                        || !TextUtils.isEmpty(amountMaxStr) || !TextUtils.isEmpty(accountNumbers);
        if (addFilter) {
            typeParam.setAttribute("b", dateStart == null ? "" : dateStart);
            typeParam.setAttribute("e", dateEnd == null ? "" : dateEnd);
            typeParam.setAttribute("m", paySystem == null ? "" : paySystem);
            typeParam.setAttribute("w", amountMinStr == null ? "" : amountMinStr);
            typeParam.setAttribute("v", amountMaxStr == null ? "" : amountMaxStr);
            typeParam.setAttribute("c", accountNumbers);
        }

        // Each known account in AccountsIds adds an s child with its number as a and, as k, the
        // BIC of the branch found through its card link.
        int[] accsId = params.getIntArray("AccountsIds");
        if (accsId != null) {
            for (int id : accsId) {
                Account account = profile.getAccountById(id);
                if (account != null) {
                    CustomerContext card = profile.getCardLink(account.getBranchesCustomersId());
                    Element accountParam = doc.createElement("s");
                    accountParam.setAttribute("a", account.getAccountNumber());
                    accountParam.setAttribute("k", card.getBranch().getBic());
                    typeParam.appendChild(accountParam);
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            Document doc = this.createRequest("document", "PaymentOrder", "headersbyday");
            addPaymentHeaders(doc);
            PaymentOrderParser parser = new PaymentOrderParser();
            List data = null;
            boolean success = super.sendRequest(doc, parser);
            if (success) {
                data = PaymentFormatUtils.flattenTree(parser.getGroups());
                // HasMoreData is false when the parser is still active or the page is null or
                // empty, and true otherwise.
                boolean hasNoMoreData = parser.isActive() || data == null || data.isEmpty();
                params.putBoolean("HasMoreData", !hasNoMoreData);
            }
            int resultId = success ? 1020 : 1035;
            AsyncTaskBase response = new DictionaryRequestTask(this,
                            resultId, 199);
            response.setResult(data);
            response.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, response);
        } catch (Exception e) {
            // Any exception still gives the UI a 1035 reply with a null result.
            AsyncTaskBase response = new DictionaryRequestTask(this, 1035, 199);
            response.setResult(null);
            response.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, response);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
