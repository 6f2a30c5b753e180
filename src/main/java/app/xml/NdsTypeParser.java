/*
 * Collects NDS calculation type entries from a SAX stream. Each r element becomes an
 * NDSCalculationType filled from its attributes and passed to addItem, and at the end of the
 * document items2 is replaced with null when it holds no entries.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.NDSCalculationType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NdsTypeParser extends BaseParser {
    /**
     * Set to null in endDocument when empty, so readers must handle null.
     */
    private List<BaseDictionaryData> items2 = new ArrayList();

    public NdsTypeParser(ClientProfile profile) {
        super(profile);
    }

    public void characters(final char[] ch, final int start, final int length) {
        super.characters(ch, start, length);
        // Accumulates text, because SAX may split one element's text across several calls.
        this.textBuffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
        if (this.items2.size() <= 0) {
            this.items2 = null;
        }
    }

    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        super.startElement(uri, localName, qName, atts);
        // Resets the buffer so each element collects only its own text.
        this.textBuffer = new StringBuilder();
        try {
            if (localName.equalsIgnoreCase("r")) {
                NDSCalculationType item = new NDSCalculationType();
                int len = atts.getLength();
                for (int i = 0; i < len; i++) {
                    String name = atts.getLocalName(i);
                    String value = atts.getValue(i);
                    // Attribute names are compared ignoring case, and unknown names are ignored.
                    if (name.equalsIgnoreCase("a")) {
                        item.setBankRecordId(value);
                    } else if (name.equalsIgnoreCase("s")) {
                        item.setDescription(value);
                    } else if (name.equalsIgnoreCase("d")) {
                        item.setNdsHint(value);
                    } else if (name.equalsIgnoreCase("f")) {
                        item.setTemplate(value);
                    } else if (name.equalsIgnoreCase("sn")) {
                        item.setSystemName(value);
                    } else if (name.equalsIgnoreCase("g")) {
                        // A non-numeric g throws here; the catch below swallows the exception, and
                        // the row never reaches addItem.
                        item.setType(Integer.parseInt(value));
                    }
                }
                addItem(item);
            }
        } catch (Exception e) {
        }
    }
}
