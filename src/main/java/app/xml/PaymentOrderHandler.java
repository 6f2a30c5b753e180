/*
 * Collects a payee's details from the response. An <s> tag sets the status flag, text and code,
 * and each <p n v> tag stores one named parameter through applyParam. fillOrder copies the stored
 * values onto a PaymentOrder, so it only carries what has been parsed so far. Before that, strings
 * are null and both amounts are 0.0.
 */
package app.xml;

import app.account.ValueParser;

import com.valritix.mbcphone.structures.PaymentOrder;

import org.xml.sax.Attributes;

/**
 * Обработчик ответа на запрос чтения реквизитов получателя платежа
 */
public class PaymentOrderHandler extends BaseResponseHandler {
    private boolean statusOk;
    private int statusCode;
    private String statusText;

    private String vendorAccount;

    private String vendorInn;

    private String vendorName;
    private String vendorKpp;
    private String vendorBik;

    private double amount;
    private double taxSum;

    /**
     * Parameter names are matched case-sensitively, unlike the tag names, and unknown names are
     * ignored.
     */
    private void applyParam(String name, String value) {
        switch (name) {
            case "VendorAccount":
                vendorAccount = value;
                break;
            case "VendorINN":
                vendorInn = value;
                break;
            case "VendorName":
                vendorName = value;
                break;
            case "VendorKPP":
                vendorKpp = value;
                break;
            case "VendorBIK":
                vendorBik = value;
                break;
            case "TaxSum":
                // Text that ValueParser cannot parse gives the fallback 0.0.
                taxSum = ValueParser.parseLocaleDouble(value,0.0);
                break;
            case "Amount":
                amount = ValueParser.parseLocaleDouble(value,0.0);
                break;
        }
    }

    public void fillOrder(PaymentOrder order) {
        order.setAmount(amount);
        // The tax sum from TaxSum is passed to setNds.
        order.setNds(taxSum);
        order.setReceiver(vendorName);
        order.setReceiverInn(vendorInn);
        order.setReceiverKpp(vendorKpp);
        order.setReceiverAccount(vendorAccount);
        order.setReceiverBic(vendorBik);
    }

    public String getStatusText() {
        return statusText;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        if (localName.equalsIgnoreCase("s")) {
            // Only the exact text "1" counts as success.
            statusOk = "1".equals(atts.getValue("v"));
            statusText = atts.getValue("i");
            // Falls back to 0 when t is missing or not a number.
            statusCode = ValueParser.parseLocaleInt(atts.getValue("t"), 0);
        } else if (localName.equalsIgnoreCase("p")) {
            applyParam(atts.getValue("n"), atts.getValue("v"));
        }
    }
}
