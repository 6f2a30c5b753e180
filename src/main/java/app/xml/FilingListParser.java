/*
 * Collects FilingItem records from a list response. A p element sets the last flag from its l
 * attribute. Each r element becomes a new FilingItem, has its attributes copied into named fields,
 * and is then appended to items in document order. Attribute names are lowercased before matching,
 * so their case does not matter, and unknown ones are ignored. Dates go through asLong with null
 * as the second argument, amounts through asDouble with 0.0, and every other field keeps the raw
 * string.
 */
package app.xml;

import com.valritix.mbcphone.structures.FilingItem;

import app.account.ValueParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FilingListParser extends BaseResponseHandler {

    /**
     * Holds the item being filled for the r element now starting, and is replaced at each r start.
     */
    private FilingItem currentItem;
    /**
     * True only when a p element carried l with the value "1". It stays false when no such
     * attribute appears, and a later p overwrites an earlier one.
     */
    private boolean last;
    /**
     * Starts empty, so getItems never returns null; the getter hands out this same list each time.
     */
    private List<FilingItem> items = new ArrayList<>();

    public boolean isLast() {
        return last;
    }

    public List<FilingItem> getItems() {
        return items;
    }


    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // The try wraps both branches, so an exception in either is swallowed and the handler
        // returns normally.
        try {
            if (localName.equalsIgnoreCase("p")) {
                // Every attribute of p is scanned, but only l is used.
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "l":
                            // Any value other than exactly "1", such as "true", leaves last false.
                            last = "1".equals(atts.getValue(i));
                            break;
                    }
                }
            } else if (localName.equalsIgnoreCase("r")) {
                currentItem = new FilingItem();
                // Each attribute code maps to one field name; for example, cd and dd become
                // FilingDateFrom and FilingDocumentDate, and ds and sr become the two amount
                // fields.
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "a":
                            currentItem.setFieldValue("FilingAccount", atts.getValue(i));
                            break;
                        case "ar":
                            currentItem.setFieldValue("FilingDocumentAccept", atts.getValue(i));
                            break;
                        case "cd":
                            currentItem.setFieldValue("FilingDateFrom", ValueParser.asLong(atts.getValue(i), null));
                            break;
                        case "dn":
                            currentItem.setFieldValue("FilingDocumentNumber", atts.getValue(i));
                            break;
                        case "ds":
                            currentItem.setFieldValue("FilingDocumentAmount", ValueParser.asDouble(atts.getValue(i), 0.0));
                            break;
                        case "dtn":
                            currentItem.setFieldValue("FilingDocumentType", atts.getValue(i));
                            break;
                        case "dts":
                            currentItem.setFieldValue("FilingDocumentTypeSystemName", atts.getValue(i));
                            break;
                        case "i":
                            currentItem.setFieldValue("BankRecordID", atts.getValue(i));
                            break;
                        case "o":
                            currentItem.setFieldValue("FilingOrganizationID", atts.getValue(i));
                            break;
                        case "on":
                            currentItem.setFieldValue("FilingOrganizationName", atts.getValue(i));
                            break;
                        case "sr":
                            currentItem.setFieldValue("FilingRemainingAmount", ValueParser.asDouble(atts.getValue(i), 0.0));
                            break;
                        case "t":
                            currentItem.setFieldValue("FilingType", atts.getValue(i));
                            break;
                        case "rn":
                            currentItem.setFieldValue("FilingReceiver", atts.getValue(i));
                            break;
                        case "dd":
                            currentItem.setFieldValue("FilingDocumentDate", ValueParser.asLong(atts.getValue(i), null));
                            break;
                        case "pa":
                            currentItem.setFieldValue("FilingDebetAccount", atts.getValue(i));
                            break;
                        case "pp":
                            currentItem.setFieldValue("FilingPaymentPurpose", atts.getValue(i));
                            break;
                        case "ra":
                            currentItem.setFieldValue("FilingReceiverAccount", atts.getValue(i));
                            break;
                        case "rbb":
                            currentItem.setFieldValue("FilingBIC", atts.getValue(i));
                            break;
                        case "rbca":
                            currentItem.setFieldValue("FilingCorrAccount", atts.getValue(i));
                            break;
                        case "rbn":
                            currentItem.setFieldValue("FilingBankName", atts.getValue(i));
                            break;
                        case "ri":
                            currentItem.setFieldValue("FilingINN", atts.getValue(i));
                            break;
                        case "itc":
                            currentItem.setFieldValue("FilingIncomeTypeCode", atts.getValue(i));
                            break;
                    }
                }
                // The item is added only after all its attributes are read. If anything above
                // throws, the catch below skips this add, so that record is dropped and parsing
                // goes on with the next element.
                items.add(currentItem);
            }
        } catch (Exception ex) {
        }
    }
}
