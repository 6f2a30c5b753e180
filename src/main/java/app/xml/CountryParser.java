/*
 * Builds the country dictionary from a SAX response. A p element sets the completeness flag that
 * isComplete reports. Each r element becomes a Country that is passed to addItem. Any exception
 * raised while handling an element is caught and dropped, and parsing goes on with the next
 * element.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Country;

import org.xml.sax.Attributes;

/**
 * @apiNote
 * Разбор XML файла: Справочник стран
 */
public class CountryParser extends BaseParser implements DictionaryResult {

    /**
     * Set only from attribute l of a p element, and false until one is seen.
     */
    private boolean complete;

    /**
     * Конструктор
     * @param profile Профиль клиента
     */
    public CountryParser(ClientProfile profile) {
        super(profile);
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Exceptions inside this block are swallowed, so a failing element leaves no trace.
        try {
            String tag = localName.toLowerCase();

            if(tag.equalsIgnoreCase("p")) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "l":
                            // The flag is true only when l is exactly "1", and a later p element
                            // can reset it to false.
                            complete = "1".equals(attributes.getValue(i));
                            break;
                    }
                }
            } else if (tag.equalsIgnoreCase("r")) {
                Country item = new Country();
                for(int i = 0; i < attributes.getLength(); i++) {
                    String value = attributes.getValue(i);
                    // Attribute names are lower-cased before matching, and unknown names are
                    // ignored.
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "i":
                            item.setBankRecordId(value);
                            break;
                        case "c":
                            item.setIsoNumericCode(value);
                            break;
                        case "c2":
                            item.setIsoAlpha2Code(value);
                            break;
                        case "c3":
                            item.setIsoAlpha3Code(value);
                            break;
                        case "ns":
                            item.setName(value);
                            break;
                    }
                }
                // The Country is added even when none of its attributes were recognised.
                addItem(item);
            }
        } catch (Exception e) {
        }
    }
}
