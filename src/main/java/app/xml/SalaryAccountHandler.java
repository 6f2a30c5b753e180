/*
 * Reads "r" elements into SalaryAccount records, with the account number from "a" and the branch
 * id from "f", and passes each one to the inherited addItem. Names match case-insensitively, other
 * attributes are ignored, and an exception while a record is filled drops that record without
 * notice.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SalaryAccount;

import org.xml.sax.Attributes;

public class SalaryAccountHandler extends BaseParser {
    public SalaryAccountHandler(ClientProfile clientInfo) {
        super(clientInfo);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("r")) {
                final SalaryAccount record = new SalaryAccount();
                String value;
                for (int i = 0; i < atts.getLength(); i++) {
                    // Read before the switch, so every attribute value is fetched even when it
                    // goes unused.
                    value = atts.getValue(i);
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "a":
                            record.setAccountNumber(value);
                            break;
                        case "f":
                            record.setBranchId(value);
                            break;
                    }
                }
                // A record is added even when neither "a" nor "f" was present.
                addItem(record);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }

    }
}
