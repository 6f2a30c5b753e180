/*
 * Creates or prepares the Invoice behind the form and keeps it for later access. For EDIT the
 * given document is kept untouched. In other modes the code builds a fresh or copied Bill (for
 * "OutgoingInvoice") or ActOfAcceptance, resets its status and number and fills receiver details
 * from the current customer. Bills also get the branch and account bank details, except in
 * NEW_FROM_TEMPLATE and ADD modes.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;
import app.model.CustomerContext;

import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.ActOfAcceptance;
import com.valritix.mbcphone.structures.Bill;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.CustomerAddress;
import com.valritix.mbcphone.structures.Invoice;

public class InvoiceDocumentHolder {

    private Invoice document;

    /**
     * Создание счета или акта
     */
    public Invoice createDocument(Invoice document, String structureName, String documentNumber, long documentDate, ClientProfile bankData, String formEditMode) {
        // With the no-account marker as the current account, account and branch stay null and the
        // bill's bank fields become empty strings.
        boolean isNoAccount = AccountUtils.isNoAccountId(AccountUtils.getCurrentAccountId());

        Account account = isNoAccount ? null : bankData.getAccountById(AccountUtils.getCurrentAccountId());
        CustomerContext customerContext = account != null ? bankData.getCardLink(account.getBranchesCustomersId()) : null;
        Branch branch = customerContext != null ? customerContext.getBranch() : null;

        // In every mode except EDIT the customer is dereferenced below, so it must exist for the
        // current customer id.
        Customer customer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());

        if (!"EDIT".equals(formEditMode)) {
            // A null document forces a fresh instance even when the mode is not NEW.
            if ("NEW".equals(formEditMode) || document == null) {
                document = "OutgoingInvoice".equals(structureName) ? new Bill() : new ActOfAcceptance();
            } else {
                // Any other mode copies the given document, which must already be a Bill or an
                // ActOfAcceptance matching structureName, or the cast fails.
                document = "OutgoingInvoice".equals(structureName) ? new Bill((Bill) document) : new ActOfAcceptance((ActOfAcceptance) document);
            }
        }

        this.document = document;
        if (!"EDIT".equals(formEditMode)) {
            // The status is reset to 0 and a null number becomes "", so a copied or new document
            // does not keep the source's values.
            this.document.setFieldValue("Status", 0);
            this.document.setFieldValue("DocumentNumber", documentNumber != null ? documentNumber : "");
            this.document.setFieldValue("CustomerBankRecordID", customer.getBankRecordId());
            this.document.setFieldValue("DocumentDate", documentDate);

            this.document.setFieldValue("ReceiverINN", customer.getInn());
            this.document.setFieldValue("ReceiverKPP", customer.getKpp());
            this.document.setFieldValue("ReceiverName", customer.getNameShort());
            CustomerAddress address = customer.findAddress("juridical");
            // Without a "juridical" address on the customer, the receiver's legal address is set
            // to an empty string.
            String ra = address == null ? "" : address.getName();
            this.document.setFieldValue("ReceiverJurAddress", ra);

            // информация о счете и банке получателя для счетов
            if (this.document instanceof Bill) {
                // Template-based and ADD bills keep whatever bank details they already carry
                // instead of taking them from the profile.
                if (!"NEW_FROM_TEMPLATE".equals(formEditMode) && !"ADD".equals(formEditMode)) {
                    // проставляем данные с профайла
                    this.document.setFieldValue("BranchBankRecordID", branch != null ? branch.getBankRecordId() : "");
                    this.document.setFieldValue("ReceiverBankBic", branch != null ? branch.getBic() : "");
                    this.document.setFieldValue("ReceiverBankCorrAccount", branch != null ? branch.getCorrAccount() : "");
                    this.document.setFieldValue("ReceiverBankName", branch != null ? branch.getPaymentName() : "");
                    this.document.setFieldValue("ReceiverAccount", account != null ? account.getAccountNumber() : "");
                }
            }
        }

        return this.document;
    }


    public Invoice getDocument() {
        return document;
    }

    public void setDocument(Invoice document) {
        this.document = document;
    }
}
