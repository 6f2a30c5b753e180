/*
 * Turns each "r" element of the SAX stream into a CorpCardServiceReason and hands it to the
 * inherited addItem. Four attributes are mapped to fields, names are matched case-insensitively
 * and other attributes are ignored. Any exception while a record is built is swallowed, so that
 * record is dropped and parsing goes on.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardServiceReason;

import org.xml.sax.Attributes;

public class CardServiceReasonHandler extends BaseParser {
    public CardServiceReasonHandler(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        // The base handler sees every element first, so its own processing runs before a record is
        // built.
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("r")) {
                final CorpCardServiceReason record = new CorpCardServiceReason();
                for (int i = 0; i < atts.getLength(); ++i) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "i":
                            record.setBankRecordId(atts.getValue(i));
                            break;
                        case "sn":
                            record.setName(atts.getValue(i));
                            break;
                        case "gn":
                            // For this flag and the next one, only the exact text "1" gives true;
                            // "0", "true", empty text or any other value gives false.
                            record.setChangeHolderNameReason("1".equals(atts.getValue(i)));
                            break;
                        case "go":
                            record.setOtherReason("1".equals(atts.getValue(i)));
                            break;
                    }
                }
                // Added only after every attribute has been read; a record with none of the known
                // attributes is still added, with none of these setters called.
                addItem(record);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }

    }
}
