/*
 * Reads a bank directory from SAX events: each "r" element becomes a BankRu item handed to
 * addItem, while a "p" element's "l" attribute sets the flag that isComplete reports.
 */
package app.xml;

import com.valritix.mbcphone.structures.BankRu;
import com.valritix.mbcphone.structures.ClientProfile;

import org.xml.sax.Attributes;

public class BankRuParser extends BaseParser implements DictionaryResult {

	/**
	 * Starts true, so a response with no "p" element counts as complete.
	 */
	private boolean enabled = true;

	public BankRuParser(ClientProfile customerProfile) {
		super(customerProfile);
	}
	
    @Override
    public boolean isComplete() {
    	return enabled;
    }
    
    @Override
    public void startElement(String urn, String name, String tag, Attributes attrs) {

        super.startElement(urn, name, tag, attrs);

        // Any exception thrown while reading attributes is swallowed, so the element is skipped
        // and parsing continues.
        try {
        	if (name.equalsIgnoreCase("p")) {
        		int count = attrs.getLength();
        		String propValue;
        		for (int i = 0; i < count; ++i) {
        			name = attrs.getLocalName(i);
        			propValue = attrs.getValue(i);
        			if (name.equalsIgnoreCase("l")) {
        				// Only the exact value "1" keeps the flag set; "0", an empty value or any
        				// other text clears it.
        				enabled  = "1".equals(propValue);
        			}
        		}
        	}
        	
            if (name.equalsIgnoreCase("r")) { // строка
                BankRu item = new BankRu();

                int count = attrs.getLength();

                for (int i = 0; i < count; ++i) {
                    String localName = attrs.getLocalName(i);
                    String value = attrs.getValue(i);

                    // Attribute names match regardless of case; unknown attributes are ignored.
                    if (localName.equalsIgnoreCase("d")) {
                        item.setBic(value);
                    } else if (localName.equalsIgnoreCase("x")) {
                        item.setName(value);
                    } else if (localName.equalsIgnoreCase("gbn")) {
                    	item.setGluedName(value);
                    }
                }

                addItem(item);
            }
        } catch (Exception e) {
        }
    }
}
