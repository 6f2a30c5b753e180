/*
 * Loads one page of document headers for the DocumentType given in the bundle. run builds a
 * document/<type>/headers request whose p element holds the page, optional account and customer
 * ids and an f filter. It sends the request and queues the parsed invoices in a
 * DictionaryRequestTask under requestId. HasMoreData is written back into params for the next
 * page.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import app.account.AmountFormatter;
import app.async.AsyncTaskBase;
import app.async.DictionaryRequestTask;
import app.model.CustomerContext;
import app.xml.InvoiceAcceptanceParser;
import app.xml.InvoiceHandler;
import app.xml.InvoiceXmlParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentListTask extends BaseRequestTask {
    /**
     * Read once in the constructor, this value picks both the request target and the reply parser.
     */
    private String documentType;

    public DocumentListTask(MBSClient client, String id, ClientProfile clientProfile, Bundle bundle) {
        super(client, id, clientProfile, bundle);
        documentType = bundle.getString("DocumentType");
    }

    /**
     * Each criterion is written only when it is non-empty, so an unfiltered request carries
     * nothing on f but s. Name goes to n and INN to d.
     */
    private void setFilterAttributes(Element filter, String startDate, String endDate, String name, String inn, String minAmount, String maxAmount) {
        if (!TextUtils.isEmpty(startDate))
            filter.setAttribute("b", startDate);
        if (!TextUtils.isEmpty(endDate))
            filter.setAttribute("e", endDate);
        if (!TextUtils.isEmpty(name))
            filter.setAttribute("n", name);
        if (!TextUtils.isEmpty(inn))
            filter.setAttribute("d", inn);
        if (!TextUtils.isEmpty(minAmount))
            filter.setAttribute("w", minAmount);
        if (!TextUtils.isEmpty(maxAmount))
            filter.setAttribute("v", maxAmount);
    }
    /**
     * Maps the document type to its reply parser; any type other than OutgoingInvoice or
     * ActWorkComplete yields null.
     */
    private InvoiceXmlParser createResponseParser() {
        InvoiceXmlParser parser;
        switch (documentType) {
            case "OutgoingInvoice":
                parser = new InvoiceHandler();
                break;
            case "ActWorkComplete":
                parser = new InvoiceAcceptanceParser();
                break;
            default:
                parser = null;
        }
        return parser;
    }

    @Override
    public void run() {
        try {
            AsyncTaskBase task;
            int pageNumber = params.getInt("PageNumber", 0);
            String startDate = params.getString("StartDatePeriod", "");
            String endDate = params.getString("EndDatePeriod", "");
            String name = params.getString("Name", "");
            String inn = params.getString("INN", "");
            String minAmount = AmountFormatter.formatString(params.getString("MinAmount"));
            String maxAmount = AmountFormatter.formatString(params.getString("MaxAmount"));
            // ListType defaults to 1 in this list, not 0.
            int listType = params.getInt("ListType", 1);
            int accountId = params.getInt("AccountID");
            // AccountID defaults to 0 when absent, and zero, negative or unknown ids leave account
            // null, so no a, k or g attributes are sent.
            Account account = (accountId > 0) ? profile.getAccountById(accountId) : null;
            Document document = super.createRequest("document", documentType, "headers");
            Element headers = document.createElement("p");
            if (account != null) {
                CustomerContext customerContext = profile.getCardLink(account.getBranchesCustomersId());
                // Account number and BIC are sent only for OutgoingInvoice. Every type with a
                // known account sends the customer's bank record id in g.
                if ("OutgoingInvoice".equals(documentType)) {
                    headers.setAttribute("a", account.getAccountNumber());
                    headers.setAttribute("k", customerContext.getBranch().getBic());
                }
                headers.setAttribute("g", customerContext.getCustomer().getBankRecordId());
            }
            headers.setAttribute("p", Integer.toString(pageNumber));
            Element filter = document.createElement("f");
            filter.setAttribute("s", Integer.toString(listType));
            setFilterAttributes(filter, startDate, endDate, name, inn, minAmount, maxAmount);
            headers.appendChild(filter);
            document.getDocumentElement().appendChild(headers);
            InvoiceXmlParser parser = createResponseParser();
            boolean success = super.sendRequest(document, parser);
            List<?> documents = null;
            if (success) {
                documents = parser.getInvoices();
                // More data is reported only when the page is non-empty and the parser is not
                // active. A failed send leaves HasMoreData unchanged.
                boolean hasMoreData = !(documents == null || documents.isEmpty() || parser.isActive());
                params.putBoolean("HasMoreData", hasMoreData);}
            // 1020 carries the document list on success; 1035 goes out with a null result when the
            // send fails.
            int status = success ? 1020 : 1035;
            task = new DictionaryRequestTask(this, status, 199);
            task.setResult(documents);
            task.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, task);
        } catch (Exception e) {
            // An exception also queues a 1035 task, so the UI still gets an answer.
            AsyncTaskBase failureTask = new DictionaryRequestTask(this, 1035, 199);
            failureTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, failureTask);
        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
