/*
 * Keeps the "v" attribute of the last "s" element that has one. An "s" without "v" leaves the
 * earlier value, and the value is null if no such element appeared.
 */
package app.xml;

import org.xml.sax.Attributes;

public class StatusParser extends BaseResponseHandler {
    
    private String statusValue;
    
    public String getStatusValue(){
        return statusValue;
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        String value = "v";
        if (localName.equalsIgnoreCase("s")){
            if (attributes.getIndex(value) != -1){
                statusValue = attributes.getValue(value);
            }
        }
    }
    
    
}
