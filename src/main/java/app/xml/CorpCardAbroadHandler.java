/*
 * Builds a CorpCardUsingAbroadType from each "r" element, taking the name from "n" and a boolean
 * from "naf", and passes it to the inherited addItem. Names match case-insensitively, unknown
 * attributes are skipped, and any exception drops the current record silently.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardUsingAbroadType;

import org.xml.sax.Attributes;

public class CorpCardAbroadHandler extends BaseParser {
    public CorpCardAbroadHandler(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("r")) {
                final CorpCardUsingAbroadType corpCardUsingAbroadType = new CorpCardUsingAbroadType();
                for (int i = 0; i < atts.getLength(); ++i) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "n":
                            corpCardUsingAbroadType.setName(atts.getValue(i));
                            break;
                        case "naf":
                            // True only when the attribute text is exactly "1".
                            corpCardUsingAbroadType.setSelectively("1".equals(atts.getValue(i)));
                            break;
                    }
                }
                // Reached only if nothing above threw, so every record added here has had all of
                // its attributes read.
                addItem(corpCardUsingAbroadType);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }
    }
}
