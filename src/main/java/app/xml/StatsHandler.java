/*
 * Collects document counters from a "c" element, reading seven named attributes into int fields
 * exposed by the getters, and sets the inherited enabled flag once that element is seen.
 * Lower-cased attribute names pick the target counter, and 0 is passed as the fallback for every
 * one. The constructor passes 2 to SignedDataParser.
 */
package app.xml;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class StatsHandler extends SignedDataParser {
    private int signedCount;
    private int unsignedCount;
    private int sendCount;
    private int allCount;
    private int successCount;
    private int unsentCount;
    private int failCount;

    public StatsHandler() {
        super(2);
    }

    private void parseCounts(Attributes atts) {
        // A boxed 0 that serves as the fallback for every counter.
        Integer value = 0;
        for (int i = 0; i < atts.getLength(); ++i) {
            // Lower-casing lets "Signed" and "SIGNED" both fill signedCount; a counter whose
            // attribute is absent keeps its earlier value, which is 0 on a new handler.
            String name = atts.getLocalName(i).toLowerCase();
            String v = atts.getValue(i);
            switch (name) {
                case "unsend":
                    unsentCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "send":
                    sendCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "unsigned":
                    unsignedCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "signed":
                    signedCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "all":
                    allCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "success":
                    successCount = ValueParser.parseLocaleInt(v, value);
                    break;
                case "fail":
                    failCount = ValueParser.parseLocaleInt(v, value);
                    break;
            }
        }
    }

    public int getSuccess() {
        return successCount;
    }

    public int getUnsent() {
        return unsentCount;
    }

    public int getUnsigned() {
        return unsignedCount;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        String val;
        if (localName.equals("f")) {
            val = atts.getValue("s");
            final int status = ValueParser.parseLocaleInt(val, Integer.MIN_VALUE).intValue();
            val = atts.getValue("n");
            val = atts.getValue("i");
        } else if (localName.equals("c")) {
            this.parseCounts(atts);
            // Set only after parseCounts returns, so enabled means a "c" element has been
            // processed.
            this.enabled = true;
        }
    }

    public int getAll() {
        return this.allCount;
    }

    public int getFail() {
        return this.failCount;
    }

    public int getSend() {
        return this.sendCount;
    }

    public int getSigned() {
        return this.signedCount;
    }
}
