/*
 * Builds the dictionary of fast-payment member banks from a SAX response. A ds element sets the
 * flag that isComplete reports. Each r element becomes an SbpMemberBank that is passed to addItem.
 * Exceptions during an element are caught and dropped.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SbpMemberBank;

import org.xml.sax.Attributes;

/**
 * Справочник банков-участников СБП
 */
public class MemberBankParser extends BaseParser implements DictionaryResult {

    /**
     * True only when a ds element carries l equal to "1". Otherwise it stays false, or is reset to
     * false by a later ds.
     */
    private boolean changed;

    public MemberBankParser(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public boolean isComplete() {
        return changed;
    }

    /* 01. Событие, возникающее в начале элемента */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Exceptions here are swallowed, and the next element is processed normally.
        try {
            if(localName.equalsIgnoreCase("ds")) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    // ds attribute names are lower-cased before matching.
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "l":
                            changed = "1".equals(attributes.getValue(i));
                            break;
                    }
                }
            }  else if(localName.equalsIgnoreCase("r")) {
                SbpMemberBank item = new SbpMemberBank();
                for (int i = 0; i < attributes.getLength(); i++) {
                    String value = attributes.getValue(i);
                    // Unlike ds, r attribute names are matched exactly as written, so upper-case
                    // variants are ignored.
                    switch (attributes.getLocalName(i)) {
                        // Номер участника СБП
                        case "idmemsbp":
                            item.setMemberId(value);
                            break;
                        // Наименование на русском языке
                        case "namemem":
                            item.setName(value);
                            break;
                        // Наименование на английском языке
                        case "nameint":
                            item.setNameInt(value);
                            break;
                        // Код БИК
                        case "bic":
                            item.setBic(value);
                            break;
                    }
                }
                // A bank is added even if none of its attributes matched.
                addItem(item);
            }
        } catch (Exception e) {
        }
    }
}
