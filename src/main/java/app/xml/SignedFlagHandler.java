/*
 * Reports whether the response is signed: each "s" element, matched in any case, sets the flag to
 * true exactly when its "v" attribute is "1", so the last such element decides.
 */
package app.xml;

import org.xml.sax.Attributes;

public class SignedFlagHandler extends BaseResponseHandler {
    private boolean signed = false;

    public boolean isSigned() {
        return this.signed;
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        if (localName.equalsIgnoreCase("s")) {
            this.signed = "1".equals(atts.getValue("v"));
        }
    }
}
