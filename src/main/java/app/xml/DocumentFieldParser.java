/*
 * Copies named field values from SAX "f" elements into a payment document. readField first lets
 * the inherited parseField handle the element. Then, when the element's local name is "f" in any
 * case and a target document is given, it reads the field name from attribute "n" and the value
 * from "v". It stores the value through the setter for that name, and names it does not list are
 * ignored.
 */
package app.xml;

import com.valritix.mbcphone.structures.BasePayDocument;
import com.valritix.mbcphone.structures.BaseStructure;

import org.xml.sax.Attributes;

/**
 * Парсер полей ПД
 */
public class DocumentFieldParser extends FieldParser {
    /**
     * Конструктор
     */
    public DocumentFieldParser(){
        super();
    }

    /**
     * Конструктор
     * @param document документ
     */
    public DocumentFieldParser(BaseStructure document){
        super(document);
    }

    /**
     * Парсинг полей ПД
     * @param oldDocument документ, в который происходит парсинг
     */
    public void readField(BasePayDocument oldDocument, String uri, String localName, String qName, Attributes attributes) {
        super.parseField(oldDocument, uri, localName, qName, attributes);

        if(localName.equalsIgnoreCase("f") && oldDocument != null){
            String fieldName = attributes.getValue("n");
            String value = attributes.getValue("v");
            switch(fieldName) {
                case "NoteFromBank":
                    oldDocument.setNoteFromBank(value);
                    break;
                case "CustomerBankRecordID":
                    //Код клиента
                    oldDocument.setCustomerBankRecordID(value);
                    break;
                case "BranchBankRecordID":
                    //Код отделения
                    oldDocument.setBranchBankRecordID(value);
                    break;
                case "DeliveryType":
                    // An empty v gives 0, so v="" stores delivery type 0 and v="2" stores 2;
                    // non-numeric text makes parseInt throw NumberFormatException, which this
                    // method does not catch.
                    oldDocument.setDeliveryType(value.length() > 0 ? Integer.parseInt(value) : 0);
                    break;
                case "ValueDate":
                    // Same rule as DeliveryType, but parsed as a long: an empty v stores 0 and any
                    // other text must be a whole number.
                    oldDocument.setValueDate(value.length() > 0 ? Long.parseLong(value) : 0);
                    break;
                case "SenderOfficials":
                    oldDocument.setSenderOfficials(value);
                    break;
                case "ReceiverOfficials":
                    oldDocument.setReceiverOfficials(value);
                    break;
            }
        }
    }
}
