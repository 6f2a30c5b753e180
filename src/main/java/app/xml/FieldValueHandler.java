/*
 * Pulls one value out of a response: the "v" attribute of an "f" element, with the element name
 * matched ignoring case.
 */
package app.xml;

import org.xml.sax.Attributes;

public class FieldValueHandler extends BaseResponseHandler {

    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("f")) {
            // A later "f" element overwrites an earlier one, and a missing "v" leaves null.
            value = attributes.getValue("v");
        }
    }
}
