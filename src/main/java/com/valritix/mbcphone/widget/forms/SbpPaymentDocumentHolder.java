/*
 * Creates or reuses the SBP payment document that the edit form works on, and fills in its payer
 * details. In EDIT mode, createDocument takes the given source document. Otherwise it creates a
 * new refund or transfer object and sets its defaults, plus its receiver fields when an operation
 * is given. setupPayer runs on every path and chooses the payer account. The document field is
 * shared state: createDocument or setDocument must come before getDocument or updateReceiverFields
 * have anything to act on, and setupPayer writes into whichever document is current.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;

import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.SbpBackPayment;
import com.valritix.mbcphone.structures.SbpOperation;
import com.valritix.mbcphone.structures.SbpPayment;

import java.util.Iterator;
import java.util.List;

public class SbpPaymentDocumentHolder {

    private SbpPayment document;

    /**
     * Copies receiver, merchant and ground values from an existing operation into a new document;
     * ReceiverPAM, ReceiverAccount and IncomeCode are reset to empty instead of copied, so they
     * start blank.
     */
    private void fillDocumentByStatementDoc(SbpOperation doc) {
        document.setFieldValue("RefOperationID", doc.getOperationId());
        document.setFieldValue("ReceiverID", doc.getPhoneNumber());
        document.setFieldValue("ReceiverPAM", "");
        document.setFieldValue("ReceiverINN", doc.getReceiverInn());
        document.setFieldValue("ReceiverName", doc.getReceiverName());
        document.setFieldValue("ReceiverMiddleName", doc.getReceiverMiddleName());
        document.setFieldValue("ReceiverSurname", doc.getReceiverSurname());
        document.setFieldValue("ReceiverSbpBankName", doc.getReceiverBankName());
        document.setFieldValue("ReceiverSbpBankBIC", doc.getReceiverBankBic());
        document.setFieldValue("ReceiverSbpBankMemberID", doc.getReceiverBankMemberId());
        document.setFieldValue("ReceiverAccount", "");
        document.setFieldValue("MerchantId", doc.getMerchantId());
        document.setFieldValue("MerchantRegName", doc.getMerchantRegName());
        document.setFieldValue("MerchantName", doc.getMerchantName());
        document.setFieldValue("Ground", doc.getGround());
        document.setFieldValue("IncomeCode", "");
    }

    /**
     * Заполняет поля платежных реквизитов плательщика: клиент, счёт и банк.
     * <p>
     * Выбираются только рублёвые расчётные счета клиента
     *
     * @param bankData          данные банка
     * @param customer          клиент
     * @param selectedDocAccCnt номер счета
     */
    private void setupPayer(ClientProfile bankData, Customer customer, String selectedDocAccCnt) {
        // Starts from the customer's accounts in RUR or RUB with the two listed int codes; the
        // iterator loop then removes in place every account whose name is not р/с, ignoring case.
        List<Account> accounts = bankData.filterAccounts(customer.getBankRecordId(),
                new String[]{"RUR", "RUB"},
                new int[]{0, 4});

        Iterator<Account> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            Account a = iterator.next();
            if (!"р/с".equalsIgnoreCase(a.getName()))    // Filter only "р/с" accounts
                iterator.remove();
        }

        // The preferred account number wins only if it resolves to an account that survived the
        // filter; otherwise the first filtered account is used. For example, if an edited
        // document's PayerAccount is not a р/с account, the payer becomes accounts.get(0).
        Account srcAccount = null;
        if (selectedDocAccCnt != null) {
            srcAccount = bankData.findAccountOf(selectedDocAccCnt, customer.getBankRecordId());
        }

        if (srcAccount == null || !accounts.contains(srcAccount)) {
            srcAccount = accounts.isEmpty() ? null : accounts.get(0);
        }

        // The exception propagates out of createDocument, although the document field has already
        // been replaced by then.
        if (srcAccount == null) { // Подходящий счёт плательщика не найден
            throw new IllegalStateException("Not found at least one payer account for "
                    + document.getTypeName() + " document!");
        }

        // The branch is resolved from the account's bank name and supplies the branch record ID
        // and the payer BIC.
        Branch brc = bankData.getBranch(srcAccount.getBankName());

        document.setFieldValue("CustomerBankRecordID", customer.getBankRecordId());
        document.setFieldValue("PayerName", customer.getNameShort());
        document.setFieldValue("PayerINN", customer.getInn());
        document.setFieldValue("PayerAccount", srcAccount.getAccountNumber());
        document.setFieldValue("BranchBankRecordID", brc.getBankRecordId());
        document.setFieldValue("PayerBankBIC", brc.getBic());
    }

    public SbpPayment createDocument(String ID, long currentDate, ClientProfile bankData, String editMode,
                                     SbpPayment srcDocument, String action, SbpOperation srcOperation) {
        String srcAccountCnt = null;
        // EDIT with a null srcDocument falls through to creating a new document, yet the defaults
        // below are still skipped because that check looks at editMode alone.
        if ("EDIT".equals(editMode) && srcDocument != null) {
            document = srcDocument;
            srcAccountCnt = document.getStringValue("PayerAccount");
        }
        else {
            // The SystemFastPayBack action creates the refund subtype; any other action, null
            // included, creates a plain transfer.
            if ("SystemFastPayBack".equals(action)) {
                document = new SbpBackPayment();
            } else {
                document = new SbpPayment();
            }
        }

        // The payer is always the currently selected customer, not whichever customer is stored in
        // an edited document.
        Customer customer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());

        if ("EDIT".equals(editMode) == false) {
            // Если редактирование не производится, то заполняем поля по умолчанию значениями
            document.setFieldValue("Status", 0);
            // A null ID gives an empty DocumentNumber rather than a null field.
            document.setFieldValue("DocumentNumber", ID != null ? ID : "");
            document.setFieldValue("ID", -1);
            document.setFieldValue("Branch_ID", -1);
            document.setFieldValue("CurrCode", "RUB");
            document.setFieldValue("DocumentDate", currentDate);

            if (srcOperation != null) {
                fillDocumentByStatementDoc(srcOperation);
                // On this path srcAccountCnt is still null, so the operation's payer account
                // simply becomes the preferred payer.
                srcAccountCnt = srcOperation.getPayerAccount();
            }
        }

        // Runs for edits too, so an edited document's payer fields are rewritten from current bank
        // data and may switch to another account.
        setupPayer(bankData, customer, srcAccountCnt);

        return document;
    }

    public SbpPayment getDocument() {
        return document;
    }

    public void setDocument(SbpPayment document) {
        this.document = document;
    }

    public void updateReceiverFields(boolean clearAllFields) {
        // Does nothing when clearAllFields is false or no document exists yet; otherwise blanks
        // the receiver's name parts, INN and PAM, while ReceiverID and the bank fields stay as
        // they are.
        if (document != null && clearAllFields) {
            document.setFieldValue("ReceiverName", "");
            document.setFieldValue("ReceiverMiddleName", "");
            document.setFieldValue("ReceiverSurname", "");
            document.setFieldValue("ReceiverINN", "");
            document.setFieldValue("ReceiverPAM", "");
        }
    }
}
