/*
 * Builds or prepares the FreeDocumentToBank that the form edits and keeps it for getDocument and
 * setDocument. For any action other than "EDIT", including null, it makes a new draft with status
 * 0, ID -1, the current customer, the given date and number, and the branch when the customer has
 * exactly one. For "REPLY" it also copies the title, text, type and conversation links and picks
 * the conversation's branch. For "EDIT" it reuses the given document and only refreshes its branch
 * name from the profile.
 */
package com.valritix.mbcphone.widget.forms;

import android.text.TextUtils;

import app.account.AccountUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.FreeDocumentToBank;
import com.valritix.mbcphone.structures.FunctionalitySettings;

public class FreeDocumentToBankHolder {

    /**
     * setupBranchData writes into this field, so it must be assigned before that method is called.
     */
    private FreeDocumentToBank document;

    public FreeDocumentToBank createDocument(FreeDocumentToBank currentDocument, String documentNumber, long currentTime, ClientProfile bankData, String action, Conversation conversation) {
        if (!"EDIT".equals(action)) {
            document = new FreeDocumentToBank();
        } else {
            document = currentDocument;
        }

        if (!"EDIT".equals(action)) {
            document.setFieldValue("Status", 0);
            // A null number is stored as an empty string.
            document.setFieldValue("DocumentNumber", documentNumber == null ? "" : documentNumber);
            document.setFieldValue("ID", -1);

            String customerBankRecordID = AccountUtils.getCurrentCustomerId();
            document.setFieldValue("CustomerBankRecordID", customerBankRecordID);

            Customer customer = bankData.getCustomer(customerBankRecordID);
            // A missing customer, or one with zero or several branches, leaves the branch fields
            // unset here.
            if (customer != null && (customer.getBranches().size() == 1)) {
                Branch branch = customer.getBranches().get(0);
                document.setFieldValue("Branch_ID", branch.getId());
                document.setFieldValue("BranchBankRecordID", branch.getBankRecordId());
                document.setFieldValue("BranchName", branch.getNameShort());
            }

            document.setFieldValue("DocumentDate", currentTime);

            if ("REPLY".equals(action)) {
                String reTitle = MBSClient.getInstance().getAppServices().getFunctionalitySettings().getSetting("FreeDocToBank", FunctionalitySettings.SettingKey.FREE_DOC_TO_BANK_RE_TITLE.toString());

                // With prefix P and conversation title T, the title becomes "P T"; an empty
                // setting keeps T unchanged.
                String title = TextUtils.isEmpty(reTitle) ? conversation.getTitle() : String.format("%s %s", reTitle, conversation.getTitle());
                document.setFieldValue("Title", title);
                document.setFieldValue("Message", conversation.getText());
                document.setFieldValue("MessageType", conversation.getMessageType());
                document.setFieldValue("ConversationID", conversation.getConversationId());
                document.setFieldValue("ReplyForMessageID", conversation.getBankRecordId());
                // May replace the single-branch default set above with the conversation's branch.
                setupBranchData(customer, conversation);
            }
        } else {
            // When editing, only the branch name is refreshed; if the branch is not found, the
            // stored name stays.
            Branch branch = bankData.getBranch(document.getBranchBankRecordID());
            if (branch != null) {
                document.setFieldValue("BranchName", branch.getNameShort());
            }
        }
        return document;
    }

    /**
     * Uses the customer's branch whose bank record ID matches the conversation's branch, or else
     * the first branch; a null customer leaves the branch as it is.
     */
    private void setupBranchData(Customer newCustomer, Conversation conversation) {
        if (newCustomer == null)
            return;

        Branch newBranch = null;
        String branchBankRecordId = conversation.getBranchBankRecordId();
        for (Branch branch : newCustomer.getBranches()) {
            if (branch.getBankRecordId().equals(branchBankRecordId)) {
                newBranch = branch;
                break;
            }
        }

        if (newBranch == null) {
            newBranch = newCustomer.getBranches().get(0);
        }

        document.setFieldValue("Branch_ID", newBranch.getId());
        document.setFieldValue("BranchBankRecordID", newBranch.getBankRecordId());
        document.setFieldValue("BranchName", newBranch.getNameShort());
    }

    public FreeDocumentToBank getDocument() {
        return document;
    }

    /**
     * Replaces the held document, which later calls to getDocument return.
     */
    public void setDocument(FreeDocumentToBank document) {
        this.document = document;
    }
}
