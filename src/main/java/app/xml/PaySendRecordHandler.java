/*
 * Builds PaySendType records from the "r" elements of a SAX response, one per element, and passes
 * each to addItem. Text content is gathered into textBuffer, which restarts at every start tag.
 */
package app.xml;

import android.text.TextUtils;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaySendType;

import org.xml.sax.Attributes;

public class PaySendRecordHandler extends BaseParser {

    public PaySendRecordHandler(ClientProfile profile) {
        super(profile);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        super.characters(ch, start, length);
        textBuffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        super.startElement(uri, localName, name, attributes);
        // Restarting the buffer here keeps characters from earlier elements out of the current
        // one.
        textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                PaySendType payType = new PaySendType();
                for (int i = 0, len = attributes.getLength(); i < len; i++) {
                    String attrName = attributes.getLocalName(i);
                    String attrValue = attributes.getValue(i);
                    if (attrName.equalsIgnoreCase("a")) {
                        payType.setBankRecordId(attrValue);
                    }
                    else if (attrName.equalsIgnoreCase("s")) {
                        payType.setCode(attrValue);
                    }
                    else if (attrName.equalsIgnoreCase("d")) {
                        payType.setDescription(attrValue);
                        }
                    else if (attrName.equalsIgnoreCase("k")) {
                        // A missing or empty "k" yields 0. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException, which the catch below
                        // swallows, so that record is not added.
                        payType.setIsDefault(!TextUtils.isEmpty(attrValue) ? Integer.valueOf(attrValue) : 0);
                    }
                }
                addItem(payType);
            }
        } catch (Exception e) {
            // some server response parsing exception
        }
    }
}
