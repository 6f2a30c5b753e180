/*
 * Captures a status result from the "s" element of a response: an integer value, a label and a
 * field name, each exposed through a getter after parsing.
 */
package app.xml;

import app.account.ValueParser;

import org.xml.sax.Attributes;

public class StatusValueHandler extends BaseResponseHandler {
    private int value;
    private String label;
    private String fieldName;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Unlike the other handlers, element and attribute names here are matched
        // case-sensitively, so "S" or "V" is ignored.
        if (localName.equals("s")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                switch (attributes.getLocalName(i)) {
                    case "v":
                        // A missing or unreadable value gives 0; attributes absent from a later
                        // "s" element keep what an earlier one set.
                        value = ValueParser.asInt(attributes.getValue(i), 0);
                        break;
                    case "l":
                        label = attributes.getValue(i);
                        break;
                    case "f":
                        fieldName = attributes.getValue(i);
                        break;
                }
            }
        }
    }
}
