/*
 * Reads the a and q attributes of an f element into accountId and label, matching names without
 * regard to case. Both stay empty strings until such an element arrives, and a later f element
 * overwrites them.
 */
package app.xml;

import org.xml.sax.Attributes;

public class FileEntryParser extends BaseResponseHandler {

    private String accountId = "";
    private String label = "";

    public String getAccountId() {
        return accountId;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // An exception here ends handling of the element and keeps whatever was already assigned.
        try {
            if (localName.equalsIgnoreCase("f")) {
                for (int i = 0; i < attributes.getLength(); ++i) {
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "a":
                            this.accountId = attributes.getValue(i);
                            break;
                        case "q":
                            this.label = attributes.getValue(i);
                            break;

                    }
                }
            }
        }
        catch (Exception e) {
            // все ошибки проигнорированы
        }
    }
}
