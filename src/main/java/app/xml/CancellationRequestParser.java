/*
 * Turns the f elements of a cancellation-request response into fields of the one
 * CancellationRequest made at construction. Every element first goes through the inherited
 * readField. Each f element's n and v attributes then become a field name and value, and two names
 * are turned into numbers first.
 */
package app.xml;

import com.valritix.mbcphone.structures.BasePayDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CancellationRequest;

import app.account.ValueParser;

import org.xml.sax.Attributes;

public class CancellationRequestParser extends DocumentFieldParser {

    public CancellationRequestParser() {
        super(new CancellationRequest());
    }

    public CancellationRequest getCancellationRequest() {
        return (CancellationRequest) structure;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        BaseStructure part;
        super.readField((BasePayDocument) structure, namespaceURI, localName, qName, atts);
        if (localName.equalsIgnoreCase("f")) {
            String name = atts.getValue("n");
            // The value is held as Object so the two numeric cases can swap the string for a boxed
            // Double or Long before the single setFieldValue call.
            Object value = atts.getValue("v");
            // The switch matches names exactly, so a name in another case, such as
            // canceldocamount, keeps its raw string value.
            switch (name) {
                case "CancelDocAmount":
                    value = ValueParser.parseServerDouble((String) value, 0.0);
                    part = structure;
                    break;

                case "CancelDocDate":
                    value = ValueParser.parseLocaleLong((String) value, 0L);
                    part = structure;
                    break;

                default:
                    part = structure;
                    break;
            }
            part.setFieldValue(name, value);
        }
    }
}
