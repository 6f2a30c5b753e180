/*
 * Parses the response for a single document into one BaseDocument. The constructor picks the
 * document type: FreeDocumentFromBank for "FreeDocFromBank", and FreeDocumentToBank for any other
 * docType, including null. Each <f n v> tag sets one field. Record IDs also look up local customer
 * or branch ids in the ClientProfile, a few keys go to typed setters, a fixed set of names goes
 * through setFieldValue, and other names are ignored. <s> tags add attachments, and a <c> tag sets
 * reply parameters.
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
 * Обработчик чтения отдельных документов.
 * Общий случай документа со вложениями и дополнительными структурами.
 */
public class DocumentHandler extends BaseResponseHandler {

    /**
     * Used only to look up customers and branches when record IDs arrive.
     */
    private final ClientProfile profile;
    private BaseDocument document;
    private ArrayList<DocumentAttachment> attachments;

    public DocumentHandler(ClientProfile profile, String docType) {
        this.profile = profile;
        // The constant is on the left of equals, so a null docType gives FreeDocumentToBank
        // instead of throwing.
        document = "FreeDocFromBank".equals(docType) ? new FreeDocumentFromBank() : new FreeDocumentToBank();
        attachments = new ArrayList<DocumentAttachment>();
        // The Attachments field is set once here. Later <s> tags only append to this same list
        // object, with no further setFieldValue call.
        document.setFieldValue("Attachments", attachments);
    }

    public BaseDocument getDocument() {
        return document;
    }

    /**
     * Старт тега.
     *
     * @param uri        namespace тега
     * @param localName  локальное имя тега
     * @param qName      полное имя тега
     * @param attributes список атрибутов
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        String itemKey, itemVal;
        if (localName.equalsIgnoreCase("f")) { // поле
            itemKey = attributes.getValue("n");
            itemVal = attributes.getValue("v");
            Object propVal = itemVal;
            if (itemKey.equalsIgnoreCase("BankRecordID")) {
                document.setBankRecordId(itemVal);
                return;
            }
            if (itemKey.equalsIgnoreCase("CustomerBankRecordID")) {
                document.setCustomerBankRecordID(itemVal);
                // The first customer whose bank record id matches, ignoring case, supplies the
                // local id. With no match, customerId is left unset but the raw record ID is still
                // stored.
                for (Customer c : profile.getCustomers()) {
                    if (c.getBankRecordId().equalsIgnoreCase(itemVal)) {
                        document.setCustomerId(c.getId());
                        break;
                    }
                }
                // Returning here keeps the ID from reaching the generic field mapping below.
                return;
            }
            if (itemKey.equalsIgnoreCase("BranchBankRecordID")) {
                document.setBranchBankRecordID(itemVal);
                for (Branch branch : profile.getBranches()) {
                    if (branch.getBankRecordId().equalsIgnoreCase(itemVal)) {
                        document.setBranchId(branch.getId());
                        break;
                    }
                }
                return;
            }
            // Both the full key "Status" and the short key "s" are accepted. Integer.valueOf
            // throws NumberFormatException on non-numeric text, and nothing here catches it.
            if (itemKey.equalsIgnoreCase("Status") || itemKey.equalsIgnoreCase("s")) {
                document.setStatus(Integer.valueOf(itemVal));
            } else if (itemKey.equalsIgnoreCase("DocumentDate")) {
                // Parsed as a long, so a value with a decimal point or other non-digits throws
                // NumberFormatException.
                document.setDocumentDate(Long.valueOf(itemVal));

            } else if (itemKey.equalsIgnoreCase("DocumentNumber")) {
                document.setDocumentNumber(itemVal);
            } else {
                // "Title" is the default, so a Title key falls through the empty branch and is
                // stored under "Title" with its raw value.
                String pn = "Title";
                if (itemKey.equalsIgnoreCase("Title")) {
                    // имя поля уже "Title"
                } else if (itemKey.equalsIgnoreCase("Message")) {
                    // For Message, the text is stored under "Message", while "Full" gets the
                    // constant 200002 rather than the text. DocumentListHandler puts 200001 in
                    // "Full" for list rows instead.
                    pn = "Full";
                    propVal = 200002;
                    document.setFieldValue("Message", itemVal);
                } else if (itemKey.equalsIgnoreCase("Favorite")) {
                    pn = "Favorite";
                } else if (itemKey.equalsIgnoreCase("MessageType")) {
                    pn = "MessageType";
                } else if (itemKey.equalsIgnoreCase("MustRead")) {
                    pn = "MustRead";
                } else if (itemKey.equalsIgnoreCase("WasRead")) {
                    pn = "WasRead";
                } else if (itemKey.equalsIgnoreCase("MessageTypeId")) {
                    pn = "MessageTypeId";
                } else if (itemKey.equalsIgnoreCase("ConversationID")) {
                    pn = "ConversationID";
                } else if (itemKey.equalsIgnoreCase("BranchID")) {
                    pn = "BranchID";
                } else if (itemKey.equalsIgnoreCase("ReplyForMessageID")) {
                    pn = "ReplyForMessageID";
                } else if (itemKey.equalsIgnoreCase("BranchName")) {
                    pn = "BranchName";
                } else if (itemKey.equalsIgnoreCase("NoteFromBank")) {
                    pn = "NoteFromBank";
                } else {
                    // Keys not listed here are dropped without setting any field.
                    return;
                }
                // propVal is the raw attribute text for every key except Message.
                document.setFieldValue(pn, propVal);
            }
        } else if (localName.equalsIgnoreCase("s")) { // вложение
            String name = attributes.getValue("j"); // имя файла
            String uName = attributes.getValue("i"); // внутреннее имя
            // Both j and i must be present, otherwise the tag adds nothing.
            if ((uName != null) && (name != null)) {
                DocumentAttachment a = new DocumentAttachment();
                a.setFieldValue("Name", uName);
                a.setFieldValue("FileUniqueName", name);
                attachments.add(a);
            }
        } else if (localName.equalsIgnoreCase("c")) { // параметры
            // SAX returns null for a missing attribute, so a <c> without r or s stores null in
            // that field.
            document.setFieldValue("CanReply", attributes.getValue("r"));
            document.setFieldValue("SignForMessageType", attributes.getValue("s"));
        }
    }
}
