/*
 * Extracts a reference result from two elements: "PC" supplies the reference and a transaction id,
 * and "f" supplies a numeric status code, a name and an identifier. The values stay in fields for
 * the getters after parsing. An exception inside an element is swallowed, and the fields it had
 * not reached keep their earlier values.
 */
package app.xml;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class ReferenceHandler extends StatusElementHandler {
    /**
     * Stays 0 until an "f" element is seen.
     */
    private int statusCode;
    private String ref;
    private String transactionId;
    private String name;
    private String identifier;

    public ReferenceHandler(int mode) {
        super(mode);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getRef() {
        return this.ref;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            if (localName.equalsIgnoreCase("PC")) {
                final int val = atts.getIndex("r");
                // ref keeps its previous value when "r" is absent, while transactionId below is
                // overwritten even with null.
                if (val != -1) {
                    this.ref = atts.getValue("r");
                }
                transactionId = atts.getValue("trid");
            } else if (localName.equals("f")) {
                String status = atts.getValue("s");
                // Integer.MIN_VALUE is passed as the fallback for the "s" text.
                this.statusCode = ValueParser.parseLocaleInt(status, Integer.MIN_VALUE);
                name = atts.getValue("n");
                identifier = atts.getValue("i");
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }
    }
}
