/*
 * Reads a customer KPP directory from SAX events, turning each "r" element into a CustomerKPP
 * handed to addItem from the base class. Text content is collected in the inherited textBuffer,
 * which is reset at the start of every element.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CustomerKPP;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Парсер справочника КПП
 *
 */

public class CustomerKppParser extends BaseParser {

    private List<BaseDictionaryData> entries = new ArrayList<>();

    public CustomerKppParser(ClientProfile customerProfile) {
        super(customerProfile);
    }

    /**
     * Character data may arrive in several chunks, so it is appended rather than assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length) {

        super.characters(ch, start, length);

        textBuffer.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {

        super.endDocument();

        // The list ends as null rather than empty when no entries were added.
        if (entries.size() <= 0) {
            entries = null;
        }
    }

    @Override
    public void startElement(String urn, String name, String tag, Attributes attrs) {

        super.startElement(urn, name, tag, attrs);

        // Resetting here keeps text from a previous element out of the buffer for the new one.
        textBuffer = new StringBuilder();

        // Any exception while reading a row is swallowed, so that row is skipped and parsing
        // continues.
        try {

            if (name.equalsIgnoreCase("r")) { // строка
                CustomerKPP customerKPP = new CustomerKPP();

                int count = attrs.getLength();

                for (int i = 0; i < count; ++i) {
                    String localName = attrs.getLocalName(i);
                    String value = attrs.getValue(i);

                    if (localName.equalsIgnoreCase("a")) {
                        customerKPP.setBankRecordId(value);
                    } else if (localName.equalsIgnoreCase("t")) {
                        // Branch and customer values go through the inherited getBranchId and
                        // getCustomerId conversions before being stored.
                        customerKPP.setBranchId(getBranchId(value));
                    } else if (localName.equalsIgnoreCase("y")) {
                        customerKPP.setCustomerId(getCustomerId(value));
                    } else if (localName.equalsIgnoreCase("c")) {
                        customerKPP.setCode(value);
                    } else if (localName.equalsIgnoreCase("o")) {
                        customerKPP.setComment5(value);
                    } else if (localName.equalsIgnoreCase("i")) {
                        // Only the value "1" marks the KPP as main.
                        customerKPP.setMain("1".equals(value));
                    }
                }
                addItem(customerKPP);
            }
        } catch (Exception e) {
        }
    }
}
