/*
 * Parses a sale-point dictionary: a "ds" element carries the "l" flag that isComplete reports, and
 * each "r" element becomes a SalePoint added through the inherited addItem. Element names match
 * case-insensitively, but attribute names on "r" must match exactly in lowercase. An error inside
 * an element is swallowed, so a failing record is dropped.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SalePoint;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class SalePointHandler extends BaseParser implements DictionaryResult {
    /**
     * Set from the "l" attribute of "ds"; false until then, and false whenever "l" is anything
     * other than "1".
     */
    private boolean listed;

    @Override
    public boolean isComplete() {
        // Reflects only the flag read from "ds"; it does not depend on how many records were read.
        return this.listed;
    }

    public SalePointHandler(ClientProfile clientInfo) {
        super(clientInfo);
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        try {
            String value;
            if (localName.equalsIgnoreCase("ds")) {
                for (int i = 0; i < atts.getLength(); i++) {
                    // This attribute-name check ignores case, unlike the switch below.
                    if ("l".equalsIgnoreCase(atts.getLocalName(i))) {
                        this.listed = "1".equals(atts.getValue(i));
                    }
                }
            } else if (localName.equalsIgnoreCase("r")) {
                final SalePoint record = new SalePoint();
                for (int i = 0; i < atts.getLength(); i++) {
                    value = atts.getValue(i);
                    // No toLowerCase here, so an attribute written as "City" or "IND" is not
                    // recognised.
                    switch (atts.getLocalName(i)) {
                        case "ind":
                            record.setPostCode(value);
                            break;
                        case "add":
                            record.setAddress(value);
                            break;
                        case "nametsp":
                            record.setName(value);
                            break;
                        case "cpn":
                            record.setPhone(value);
                            break;
                        case "city":
                            record.setCity(value);
                            break;
                        case "count":
                            record.setCountry(value);
                            break;
                        case "idtsp":
                            // Reads the value from atts again; it is the same text already held in
                            // value.
                            record.setBankRecordId(atts.getValue(i));
                            break;
                        case "custid":
                            record.setCustomerId(value);
                            break;
                        case "org":
                            record.setCustomerName(value);
                            break;
                        case "csdc":
                            record.setRegistrationDivisionCode(value);
                            break;
                        case "dttsp":
                            // The registration date becomes a long through parseLocaleLong, with 0
                            // passed as the fallback.
                            record.setRegistrationDate(ValueParser.parseLocaleLong(value, 0L));
                            break;
                        case "namemcc":
                            record.setMccName(value);
                            break;
                        case "usermerch":
                            record.setCustomName(value);
                            break;
                        case "mcc":
                            record.setMccCode(value);
                            break;
                        case "legalid":
                            // "legalid" goes to setSbpCustomerId, while the other ids come from
                            // "idtsp" and "custid".
                            record.setSbpCustomerId(value);
                            break;
                    }
                }
                // Added once for each "r" after all its attributes are read, unless an exception
                // escaped the loop.
                addItem(record);
            }
        } catch (Exception e) {
            // На ошибки парсинга не реагируем
        }
    }
}
