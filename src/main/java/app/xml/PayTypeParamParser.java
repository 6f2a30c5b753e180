/*
 * Builds a PayTypeParam from each r element's a, s and d attributes, matched case-insensitively,
 * and passes it to the inherited addItem; other attributes and elements are ignored. Character
 * data is appended to the inherited textBuffer, which each element start replaces.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PayTypeParam;

import org.xml.sax.Attributes;

public class PayTypeParamParser extends BaseParser {


    public PayTypeParamParser(ClientProfile profile) {
        super(profile);
    }

    @Override
    public void characters(char[] chars, int start, int len) {
        super.characters(chars, start, len);
        textBuffer.append(chars, start, len);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // The buffer is replaced after the base handler runs, so it holds only text that follows
        // the latest element start.
        textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                PayTypeParam payTypeParam = new PayTypeParam();
                int n = atts.getLength();
                for (int i = 0; i < n; i++) {
                    String name = atts.getLocalName(i);
                    String value = atts.getValue(i);
                    if (name.equalsIgnoreCase("a")) {
                        payTypeParam.setBankRecordId(value);
                    } else if (name.equalsIgnoreCase("s")) {
                        payTypeParam.setPayTypeComment(value);
                    } else if (name.equalsIgnoreCase("d")) {
                        payTypeParam.setPayTypeParam(value);
                    }
                }
                // Skipped if anything above throws, because the empty catch below ends the method.
                addItem(payTypeParam);
            }
        } catch (Exception ex) {
        }
    }
}
