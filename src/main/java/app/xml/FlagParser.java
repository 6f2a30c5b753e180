/*
 * Sets the flag from the last "s" element (case-insensitive): true only when its "v" is exactly
 * "1", and false when "v" is anything else or missing.
 */
package app.xml;

import org.xml.sax.Attributes;

public class FlagParser extends BaseResponseHandler {
    
    private boolean flag;

    public boolean isFlagSet() {
        return flag;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        
        if (localName.equalsIgnoreCase("s")) {
            flag = "1".equals(attributes.getValue("v"));
        }
    }
    
}
