/*
 * Turns a SAX response into a dictionary of CBCCodes records and also reports whether the list was
 * flagged as complete. Each "r" element becomes one record passed to addItem, and a "p" element
 * sets the flag that isComplete returns.
 */
package app.xml;

import com.valritix.mbcphone.structures.CBCCodes;
import com.valritix.mbcphone.structures.ClientProfile;

import org.xml.sax.Attributes;

public class CbcCodesHandler extends BaseParser implements DictionaryResult {

    private StringBuilder builder;
    /**
     * Set only by the "l" attribute of a "p" element, and stays false if no such attribute is
     * seen.
     */
    private boolean enabled;

    public CbcCodesHandler(ClientProfile profile) {
        super(profile);
    }

    @Override
    public boolean isComplete() {
        return enabled;
    }

    @Override
    public void characters(char ch[], int start, int length) {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        builder = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("p")) {
                for (int i = 0, len = attributes.getLength(); i < len; i++) {
                    String attrName = attributes.getLocalName(i);
                    String attrValue = attributes.getValue(i);
                    // Only the exact value "1" turns the flag on; any other value, including a
                    // later "p" with "0", turns it off again.
                    if (attrName.equalsIgnoreCase("l"))
                        enabled = "1".equals(attrValue);
                }
            } else if (localName.equalsIgnoreCase("r")) {
                // Attribute names are compared ignoring case, so "A" and "a" both fill the bank
                // record id; unknown attributes are skipped and the record is still added.
                CBCCodes cbcCodes = new CBCCodes();
                for (int i = 0, len = attributes.getLength(); i < len; i++) {
                    String attrName = attributes.getLocalName(i);
                    String attrValue = attributes.getValue(i);
                    if (attrName.equalsIgnoreCase("a")) {
                        cbcCodes.setBankRecordId(attrValue);
                    } else if (attrName.equalsIgnoreCase("s")) {
                        cbcCodes.setComment(attrValue);
                    } else if (attrName.equalsIgnoreCase("d")) {
                        cbcCodes.setCode(attrValue);
                    }
                }
                addItem(cbcCodes);
            }
        } catch (Exception e) {
            // some server response parsing exception
        }
    }
}
