/*
 * Builds a list of documents from a response in which each <d> opens a new document and the <f>
 * and <s> tags that follow fill the most recently opened one. A <ds> tag carries the l flag that
 * isFlagged reports. The tag name is lowercased before the switch, so tags match whatever their
 * case. <f> and <s> need an earlier <d>, since currentDocument and attachments are only set there.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.Branch;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.structures.FreeDocumentFromBank;
import com.valritix.mbcphone.structures.FreeDocumentToBank;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Обработчик входящего списка документов
 */
public class DocumentListHandler extends BaseResponseHandler {

    /**
     * Documents are added in the order their <d> tags open.
     */
    private ArrayList<BaseDocument> documents;
    /**
     * Points at the last document opened. Every later <f> tag writes to it until the next <d>.
     */
    private BaseDocument currentDocument;
    private String docType;
    /**
     * False until a <ds> tag with l="1" arrives.
     */
    private boolean flagged;
    private ArrayList<DocumentAttachment> attachments;
    private ClientProfile lookup;

    public DocumentListHandler(ClientProfile lookup, String docType) {
        this.lookup = lookup;
        this.docType = docType;
        documents = new ArrayList<BaseDocument>();
    }

    /**
     * Признак l из тега DS.
     *
     * @return true  - признак равен "1"
     */
    public boolean isFlagged() {
        return flagged;
    }

    public ArrayList<BaseDocument> getDocuments() {
        return documents;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        String itemKey, itemVal;
        // Lowercasing here means "DS", "Ds" and "ds" all reach the same case.
        localName = localName.toLowerCase();
        switch (localName) {
            case "ds":
                // getIndex returns -1 when there is no l attribute, and then the flag keeps its
                // previous value.
                int readFlagInx = atts.getIndex("l");
                if (readFlagInx >= 0) {
                    flagged = atts.getValue(readFlagInx).equals("1");
                }
                break;
            // Being placed before later cases does not affect matching. "d", "f" and "s" are still
            // reached, and only other tags return here.
            default:
                return;
            case "d": // открывающийся тэг. Новая запись
                // The same type choice as DocumentHandler: "FreeDocFromBank" gives
                // FreeDocumentFromBank, anything else including null gives FreeDocumentToBank.
                currentDocument = "FreeDocFromBank".equals(docType) ?
                        new FreeDocumentFromBank() :
                        new FreeDocumentToBank();
                // The list marks each row with 200001 here. DocumentHandler sets 200002 when a
                // Message field is read.
                currentDocument.setFieldValue("Full", 200001);
                // Stamps each document with the parse time in milliseconds.
                currentDocument.setFieldValue("DateTimeLastUpdate", System.currentTimeMillis());
                // A fresh list for each document, so <s> tags attach files only to the latest <d>.
                attachments = new ArrayList<DocumentAttachment>();
                currentDocument.setFieldValue("Attachments", attachments);
                // The document is added as soon as it opens. Later <f> and <s> tags change this
                // same object already in the list.
                documents.add(currentDocument);
                break;
            case "f": // поле
                itemKey = atts.getValue("n");
                itemVal = atts.getValue("v");
                // Each recognized ID key ends the switch with break, so it is never also stored
                // through the generic mapping below.
                if ("CustomerBankRecordID".equalsIgnoreCase(itemKey)) {
                    currentDocument.setCustomerBankRecordID(itemVal);
                    for (Customer customer : lookup.getCustomers()) {
                        if (customer.getBankRecordId().equalsIgnoreCase(itemVal)) {
                            currentDocument.setCustomerId(customer.getId());
                            break;
                        }
                    }
                    break;
                } else if ("BranchBankRecordID".equalsIgnoreCase(itemKey)) {
                    currentDocument.setBranchBankRecordID(itemVal);
                    for (Branch branch : lookup.getBranches()) {
                        if (branch.getBankRecordId().equalsIgnoreCase(itemVal)) {
                            currentDocument.setBranchId(branch.getId());
                            break;
                        }
                    }
                    break;
                } else if ("DocumentDate".equalsIgnoreCase(itemKey)) {
                    currentDocument.setDocumentDate(Long.valueOf(itemVal));
                    break;
                } else if ("DocumentNumber".equalsIgnoreCase(itemKey)) {
                    currentDocument.setDocumentNumber(itemVal);
                    break;
                }
                // Checked separately from the chain above, but it also ends with break before the
                // generic mapping.
                if ("BankRecordID".equalsIgnoreCase(itemKey)) {
                    currentDocument.setBankRecordId(itemVal);
                    break;
                }

                // "Title" is the default, so a Title key keeps pn unchanged and is stored with its
                // raw value.
                String pn = "Title";
                if ("Title".equalsIgnoreCase(itemKey)) {
                    // имя поля уже "Title"
                } else if ("Message".equalsIgnoreCase(itemKey)) {
                    // Unlike DocumentHandler, the message text is stored under "Message" and
                    // "Full" is left at 200001.
                    pn = "Message";
                } else if ("Status".equalsIgnoreCase(itemKey)) {
                    // Only the full key "Status" is parsed here. A short key "s" is not listed and
                    // ends at the final break.
                    currentDocument.setStatus(Integer.valueOf(itemVal));
                    break;
                } else if ("Favorite".equalsIgnoreCase(itemKey)) {
                    pn = "Favorite";
                } else if (itemKey.equalsIgnoreCase("MustRead")) {
                    pn = "MustRead";
                } else if (itemKey.equalsIgnoreCase("MessageType")) {
                    pn = "MessageType";
                } else if (itemKey.equalsIgnoreCase("WasRead")) {
                    pn = "WasRead";
                } else if (itemKey.equalsIgnoreCase("NoteFromBank")) {
                    pn = "NoteFromBank";
                } else if (itemKey.equalsIgnoreCase("ConversationID")) {
                    pn = "ConversationID";
                } else if (itemKey.equalsIgnoreCase("BranchName")) {
                    pn = "BranchName";
                } else {
                    // Unknown keys leave the document unchanged.
                    break;
                }
                currentDocument.setFieldValue(pn, itemVal);
                break;
            case "s":
                String name = atts.getValue("j");
                String uName = atts.getValue("i");
                // Both j and i are required, otherwise the attachment is skipped.
                if ((name != null) && (uName != null)) {
                    DocumentAttachment a = new DocumentAttachment();
                    a.setFieldValue("Name", uName);
                    a.setFieldValue("FileUniqueName", name);
                    attachments.add(a);
                }
                break;
        }
    }
}
