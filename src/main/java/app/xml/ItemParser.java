/*
 * Captures status, name and identifier from the s, n and i attributes of an f element. A later f
 * element overwrites them, and before any arrives the getters return 0, null and null.
 */
package app.xml;

import app.account.ValueParser;

import org.xml.sax.Attributes;

public class ItemParser extends BaseResponseHandler {

    private int status;
    private String name;
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("f")) {
            // Integer.MIN_VALUE is the fallback handed to the parser for s.
            status = ValueParser.parseLocaleInt(attributes.getValue("s"), Integer.MIN_VALUE);
            name = attributes.getValue("n");
            identifier = attributes.getValue("i");
        }
    }
}
