/*
 * Creates and fills a cancellation request for a payment order. createDocument must run first,
 * because it sets the document and profile that the other methods use. It reuses the source in
 * EDIT mode, starts a new request otherwise, and stamps the current customer's details.
 * fillDocumentByPayment then copies the payment order's number, date, amount, ids and mandatory
 * fields, and looks up its branch and customer in the profile.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;

import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.PaymentOrder;

public class CancellationRequestDocumentHolder {
    private CancellationRequest document;
    private ClientProfile bankData;

    public CancellationRequestDocumentHolder() {
    }

    public CancellationRequest createDocument(CancellationRequest src, ClientProfile bankData,
                                        long orderType, String orderMode) {
        this.bankData = bankData;
        // Only EDIT reuses src; any other mode builds a fresh request. Only NEW gets the default
        // status, date and cancelled document type.
        if ("EDIT".equals(orderMode)) {
            this.document = src;
        }
        else {
            this.document = new CancellationRequest();
        }

        if ("NEW".equals(orderMode)) {
            document.setFieldValue("Status",0);
            document.setFieldValue("DocumentDate", orderType);
            document.setFieldValue("CancelDocType", "PaymentOrder");
        }

        // An unknown customer leaves the bank record id, name and INN as empty strings.
        Customer customer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());
        document.setCustomerBankRecordID(customer != null ?
                customer.getBankRecordId() : "");
        document.setCustomerName(customer != null ?
                customer.getNameShort(): "");
        document.setCustomerINN(customer != null ?
                customer.getInn() : "");
        return document;
    }

    public void fillDocumentByPayment(PaymentOrder paymentOrder, String mandatoryFields) {
        document.setCancelDocNumber(paymentOrder.getDocumentNumber());
        document.setCancelDocDate(paymentOrder.getDocumentDate());
        document.setCancelDocAmount(paymentOrder.getAmount());
        
        document.setCancelDocBankRecordId(paymentOrder.getBankRecordId());
        document.setCancelDocMandatoryFields(mandatoryFields);

        document.setBranchBankRecordID(paymentOrder.getFieldValue("BranchBankRecordID"));
        // The branch and customer ids follow the payment order, overriding the customer set in
        // createDocument.
        document.setCustomerBankRecordID(paymentOrder.getFieldValue("CustomerBankRecordID"));

        BaseStructure branch = bankData.getBranch(paymentOrder.getFieldValue("BranchBankRecordID"));
        Customer customer = bankData.getCustomer(paymentOrder.getFieldValue("CustomerBankRecordID"));

        // A branch or customer not found in the profile gives id 0 and an empty name and INN.
        document.setBranchId(branch != null ? branch.getId() : 0);
        document.setCustomerId(customer != null ? customer.getId() : 0);
        document.setCustomerName(customer != null ? customer.getNameShort() : "");
        document.setCustomerINN(customer != null ? customer.getInn() : "");
    }

    public CancellationRequest getDocument() {
        return document;
    }

    public void setDocument(CancellationRequest document) {
        this.document = document;
    }

    public void updateDocumentNumber(String newDocumentNumber) {
        document.setDocumentNumber(newDocumentNumber);
    }
}
