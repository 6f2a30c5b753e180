/*
 * Prepares a QR code petition for the form, either reusing the passed one for "EDIT" or filling a
 * new one with defaults for the given code type. Afterwards it fills in the settlement account and
 * sale point when the client profile leaves only one choice, and it keeps the document in a field
 * for later reads.
 */
package com.valritix.mbcphone.widget.forms;

import app.account.AccountUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Account;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CreateQRCodePetition;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.SalePoint;

import java.util.Iterator;
import java.util.List;

public class CreateQRCodePetitionDocumentHolder {

  private CreateQRCodePetition document;

  /**
   * Keeps only rouble accounts of the customer whose name is "р/с" ignoring case. Exactly one left
   * is written into the document; with several or none, a new document keeps its empty account. In
   * edit mode a stored account is cleared when it no longer matches one of them.
   */
  private void setupAccountData(ClientProfile clientProfile, String customerBankRecordId, String operation) {
    List<Account> accounts = clientProfile.filterAccounts(customerBankRecordId,
            new String[]{"RUR", "RUB"}, new int[]{0, 4});
    // Only settlement accounts are suitable
    Iterator<Account> iterator = accounts.iterator();
    while (iterator.hasNext()) {
      if (!"р/с".equalsIgnoreCase(iterator.next().getName())) {
        iterator.remove();
      }
    }

    if (accounts.size() == 1) {
      Account account = accounts.get(0);
      // The branch record field receives the account's getBankName value as is.
      document.setFieldValue("BranchBankRecordID", account.getBankName());
      document.setFieldValue("Account", account.getAccountNumber());
    } else if ("EDIT".equals(operation)) {
      String branchBankRecordId = document.getStringValue("BranchBankRecordID");
      Branch branch = clientProfile.getBranch(branchBankRecordId);
      Account selectedAccount = clientProfile.findAccountByNumberAndCard(
              document.getStringValue("Account"), branch != null ? branch.getBic() : "");
      if (selectedAccount == null || !accounts.contains(selectedAccount)) {
        document.setFieldValue("BranchBankRecordID", "");
        document.setFieldValue("Account", "");
      }
    }
  }

  /**
   * The merchant fields are filled only when the TSP dictionary returns exactly one entry;
   * otherwise they keep their existing values.
   */
  private void setupSalePoint(ClientProfile clientProfile){
    List<BaseDictionaryData> tspDictionaryData = MBSClient.getInstance().getForegroundState()
            .queryDictionary(clientProfile, "TSP", null);
    if (tspDictionaryData != null && tspDictionaryData.size() == 1) {
      SalePoint salePoint = (SalePoint) tspDictionaryData.get(0);
      document.setFieldValue("MerchantId", salePoint.getRegistrationDivisionCode());
      document.setFieldValue("MerchantName", salePoint.getCustomName());
      document.setFieldValue("MerchantRegName", salePoint.getName());
    }
  }

  /**
   * A non-"EDIT" operation, or a null petition with "EDIT", yields a fresh document. The current
   * customer must exist in the profile, since its id and record id are read unconditionally.
   */
  public CreateQRCodePetition createDocument(
          String docNumber, long docDate, ClientProfile clientProfile, String operation,
          CreateQRCodePetition petition, String qrcType) {
    document = "EDIT".equals(operation) && petition != null
            ? petition : new CreateQRCodePetition();

    Customer customer = clientProfile.getCustomer(AccountUtils.getCurrentCustomerId());
    if (!"EDIT".equals(operation)) {
      // Only type "02" gets a lifetime, UnitTime "2" with QrcTtl "72"; other types leave both
      // empty.
      boolean isOnetimeQrCode = "02".equals(qrcType);
      document.setFieldValue("Status", 0);
      document.setFieldValue("DocumentNumber", docNumber == null ? "" : docNumber);
      document.setFieldValue("ID", -1);
      document.setFieldValue("Branch_ID", -1);
      document.setFieldValue("BranchBankRecordID", "");
      document.setFieldValue("CurrCode", "RUB");
      document.setFieldValue("Customer_ID", customer.getId());
      document.setFieldValue("CustomerBankRecordID", customer.getBankRecordId());
      document.setFieldValue("DocumentDate", docDate);
      document.setFieldValue("QrcType", qrcType);
      document.setFieldValue("UnitTime", isOnetimeQrCode ? "2" : "");
      document.setFieldValue("QrcTtl", isOnetimeQrCode ? String.valueOf(72) : "");
      document.setFieldValue("OrderImage", "0");
    }
    // Set on every call, so edited petitions are also stamped with this template version.
    document.setFieldValue("TemplateVersion", "01");

    setupAccountData(clientProfile, customer.getBankRecordId(), operation);
    setupSalePoint(clientProfile);
    return document;
  }

  public CreateQRCodePetition getDocument() {
    return document;
  }

  public void setDocument(CreateQRCodePetition document) {
    this.document = document;
  }
}
