/*
 * Turns each r element into a Unit and passes it to the inherited addItem. The i and n attributes
 * become the bank record id and the name. The o attribute is looked up through the inherited
 * dictionary's getCustomer, and the record it returns supplies the customer id.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Unit;

import org.xml.sax.Attributes;

public class UnitParser extends BaseParser {

    public UnitParser(ClientProfile profile) {
        super(profile);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            BaseStructure record;
            if (localName.equalsIgnoreCase("r")) {
                Unit unit = new Unit();
                for (int i = 0; i < atts.getLength(); i++) {
                    switch (atts.getLocalName(i).toLowerCase()) {
                        case "i":
                            unit.setBankRecordId(atts.getValue(i));
                            break;
                        case "n":
                            unit.setName(atts.getValue(i));
                            break;
                        case "o":
                            // When no customer matches, the unit gets no customer id but is still
                            // added.
                            record = dictionary.getCustomer(atts.getValue(i));
                            if (record != null) {
                                unit.setCustomerId(record.getId());
                            }
                            break;
                    }
                }
                // An exception from any attribute, including the lookup, skips this add.
                addItem(unit);
            }
        } catch (Exception ex) {
        }
    }
}
