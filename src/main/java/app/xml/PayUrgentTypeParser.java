/*
 * Builds a PayUrgentType from each r element, taking a as the bank record id, s as the code and d
 * as the description, with attribute names compared case-insensitively, and hands it to the
 * inherited addItem. Text inside elements collects in the inherited textBuffer, which every
 * element start swaps for an empty one.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PayUrgentType;

import org.xml.sax.Attributes;

public class PayUrgentTypeParser extends BaseParser {


    public PayUrgentTypeParser(ClientProfile profile) {
        super(profile);
    }

    @Override
    public void characters(char[] chars, int start, int len) {
        super.characters(chars, start, len);
        textBuffer.append(chars, start, len);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // Reset after super.startElement, so the collected text is only what follows the most
        // recent start tag.
        textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                PayUrgentType payUrgentType = new PayUrgentType();
                int n = atts.getLength();
                for (int i = 0; i < n; i++) {
                    String name = atts.getLocalName(i);
                    String value = atts.getValue(i);
                    if (name.equalsIgnoreCase("a")) {
                        payUrgentType.setBankRecordId(value);
                    } else if (name.equalsIgnoreCase("s")) {
                        payUrgentType.setCode(value);
                    } else if (name.equalsIgnoreCase("d")) {
                        payUrgentType.setDescription(value);
                    }
                }
                // An exception while reading attributes reaches the empty catch, and this record
                // is never added.
                addItem(payUrgentType);
            }
        } catch (Exception ex) {
        }
    }
}
