/*
 * Loads a single payment order or template, by record id or, when the id is empty, by search
 * fields from a nested Bundle. The parsed order is wrapped in a DocumentLoadTask and posted under
 * requestId with a code that gives both the kind and the outcome. The task then removes itself
 * from the request manager.
 */
package app.request;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.async.DocumentLoadTask;
import app.xml.PaymentOrderParser;

/**
 * Загрузчик документа
 *
 */
public class PaymentOrderLoadTask extends BaseRequestTask {

    public PaymentOrderLoadTask(MBSClient client, String requestId,
                                ClientProfile clientProfile, Bundle params) {
        super(client, requestId, clientProfile, params);
    }

    /**
     * Returns the parser's current order when the send succeeds, or null when it fails.
     */
    private PaymentOrder fetchPaymentOrder(boolean isTemplate) {
        String docId = params.getString("BankRecordID", "");
        String action = isTemplate ? "gettemplate" : "get";
        Document doc = super.createRequest("document", "PaymentOrder", action);

        Element payOrderElem = doc.createElement("p");
        payOrderElem.setAttribute("i", docId);

        if (params.containsKey("SearchParams")) {
            // The search fields are used only when no record id is given; the i attribute is still
            // sent, empty.
            if ("".equals(docId)) {
                Bundle searchParams = params.getBundle("SearchParams");
                payOrderElem.setAttribute("d", searchParams.getString("Date"));
                payOrderElem.setAttribute("n", searchParams.getString("DocumentNumber"));
                payOrderElem.setAttribute("g", searchParams.getString("CustomerBankRecordId"));
                payOrderElem.setAttribute("a", searchParams.getString("PayerAccount"));
                payOrderElem.setAttribute("b", searchParams.getString("ReceiverAccount"));
                payOrderElem.setAttribute("e", searchParams.getString("DocumentAmount"));
            }
        }

        doc.getDocumentElement().appendChild(payOrderElem);

        PaymentOrderParser paymentOrderHandler = new PaymentOrderParser();
        if (super.sendRequest(doc, paymentOrderHandler)) {
            return paymentOrderHandler.getCurrentOrder();
        }

        return null;
    }

    @Override
    public void run() {
        try {
            // IsTemplate defaults to false, and it selects both the request action and the pair of
            // result codes.
            boolean isTemplate = params.getBoolean("IsTemplate", false);
            PaymentOrder order = fetchPaymentOrder(isTemplate);
            DocumentLoadTask newTask;
            if (order != null) {
                // Codes: 1 loaded order, 2 loaded template, 3 failed order, 4 failed template.
                int resultCode = 1;
                if (isTemplate) {
                    resultCode = 2;
                }
                newTask = new DocumentLoadTask(this, resultCode, 199);
                newTask.setDocument(order);
            } else {
                int resultCode = 3;
                if (isTemplate) {
                    resultCode = 4;
                }
                // No document is attached on failure, only the failure code.
                newTask = new DocumentLoadTask(this, resultCode, 199);
            }
            newTask.setAutoRemove(true);
            AppServices.getPendingUITaskManager().addPendingUITask(requestId, newTask);
        } catch (Exception e) {

        } finally {
            AppServices.getRequestManager().remove(this);
        }
    }
}
