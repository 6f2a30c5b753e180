/*
 * Turns each r element of a SAX response into a CorpCardDeliveryType and hands it to the inherited
 * addItem, after BaseParser has seen the element. Element and attribute names match without regard
 * to case, and attributes other than i, sn and nca are skipped.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardDeliveryType;

import org.xml.sax.Attributes;

public class CorpCardDeliveryParser extends BaseParser {

    public CorpCardDeliveryParser(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // Any exception thrown in this block ends handling of the current element, so an item
        // whose attribute loop fails never reaches addItem.
        try {
            if (localName.equalsIgnoreCase("r")) {
                final CorpCardDeliveryType item = new CorpCardDeliveryType();
                for (int i = 0; i < attributes.getLength(); ++i) {
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "i":
                            item.setBankRecordId(attributes.getValue(i));
                            break;
                        case "sn":
                            item.setName(attributes.getValue(i));
                            break;
                        case "nca":
                            // Only the exact text 1 gives true; any other value, such as 0 or
                            // true, gives false.
                            item.setAddressRequired("1".equals(attributes.getValue(i)));
                            break;
                    }
                }
                addItem(item);
            }
        }
        catch (Exception e) {
            // все ошибки проигнорированы
        }
    }
}
