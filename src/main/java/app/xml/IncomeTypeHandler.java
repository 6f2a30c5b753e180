/*
 * Reads "r" elements into IncomeType records, with the code from "s" and the description from "d",
 * and adds each one through the inherited addItem. Names match case-insensitively, a record with
 * missing attributes is still added, and an exception while one is filled silently drops it.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.IncomeType;

import org.xml.sax.Attributes;

public class IncomeTypeHandler extends BaseParser {
    public IncomeTypeHandler(ClientProfile clientInfo) {
        super(clientInfo);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("r")) {
                final IncomeType record = new IncomeType();
                String value;
                for (int i = 0; i < atts.getLength(); i++) {
                    // Fetched once for each attribute before the switch, including attributes that
                    // the switch ignores.
                    value = atts.getValue(i);
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "s":
                            record.setCode(value);
                            break;
                        case "d":
                            // The "d" text goes to setDescription6 exactly as given.
                            record.setDescription6(value);
                            break;
                    }
                }
                addItem(record);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }

    }
}
