/*
 * Collects CorpCardStatus records from "r" elements, taking the display name from "n" and the
 * system status from "s" as raw strings, and adds each one through the inherited addItem. Names
 * match case-insensitively, other attributes are ignored, and an error while a record is filled is
 * swallowed, so that record is lost.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardStatus;

import org.xml.sax.Attributes;

public class CorpCardStatusHandler extends BaseParser {
    public CorpCardStatusHandler(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("r")) {
                final CorpCardStatus cardStatus = new CorpCardStatus();
                // Attribute order does not matter; each known name only sets its own field.
                for (int i = 0; i < atts.getLength(); ++i) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "n":
                            cardStatus.setStatusName(atts.getValue(i));
                            break;
                        case "s":
                            // Stored as the raw attribute text, with no parsing.
                            cardStatus.setSystemStatus(atts.getValue(i));
                            break;
                    }
                }
                addItem(cardStatus);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }
    }
}
