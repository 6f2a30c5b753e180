/*
 * Reads a list of payment operation types from a SAX response, creating one PayOperTypeInt138i per
 * "r" element and handing it to addItem. Single-letter attribute names select the field to set.
 * Text between tags goes into the shared textBuffer, which is restarted at each start tag.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PayOperTypeInt138i;

import org.xml.sax.Attributes;

public class PayOperRecordHandler extends BaseParser {

    public PayOperRecordHandler(ClientProfile profile) {
        super(profile);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        super.characters(ch, start, length);
        // textBuffer is replaced in startElement, so it only holds characters seen since the most
        // recent opening tag.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                PayOperTypeInt138i payType = new PayOperTypeInt138i();
                for (int i = 0, len = attributes.getLength(); i < len; i++) {
                    String attrName = attributes.getLocalName(i);
                    String attrValue = attributes.getValue(i);
                    // Names are matched ignoring case and unknown ones are skipped; the five
                    // numeric flags f, g, h, j and k go through parseLongOrZero, while the rest
                    // are stored as strings.
                    if (attrName.equalsIgnoreCase("a"))
                        payType.setBankRecordId(attrValue);
                    else if (attrName.equalsIgnoreCase("s"))
                        payType.setCode(attrValue);
                    else if (attrName.equalsIgnoreCase("d"))
                        payType.setDescription(attrValue);
                    else if (attrName.equalsIgnoreCase("f"))
                        payType.setInCB(parseLongOrZero(attrValue));
                    else if (attrName.equalsIgnoreCase("g"))
                        payType.setInCS(parseLongOrZero(attrValue));
                    else if (attrName.equalsIgnoreCase("h"))
                        payType.setInConv(parseLongOrZero(attrValue));
                    else if (attrName.equalsIgnoreCase("j"))
                        payType.setInMCS(parseLongOrZero(attrValue));
                    else if (attrName.equalsIgnoreCase("k"))
                        payType.setInPDC(parseLongOrZero(attrValue));
                    else if (attrName.equalsIgnoreCase("z"))
                        payType.setDescription1(attrValue);
                    else if (attrName.equalsIgnoreCase("x"))
                        payType.setDescription2(attrValue);
                    else if (attrName.equalsIgnoreCase("c"))
                        payType.setDescription3(attrValue);
                }
                // Any exception thrown while filling the record is caught below, so addItem is
                // skipped for that element and parsing carries on with the next one.
                addItem(payType);
            }
        } catch (Exception e) {
            // some server response parsing exception
        }
    }
}
