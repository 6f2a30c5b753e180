/*
 * Turns each "r" element into a CorpCardLimit and hands it to the inherited addItem. Attribute
 * names are lowercased first, so matching ignores case. "i" goes straight to the bank record id;
 * the rest are stored by field name through setFieldValue, with amounts parsed as doubles with 0
 * as the default.
 */
package app.xml;

import app.account.ValueParser;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardLimit;

import org.xml.sax.Attributes;

public class CorpCardLimitParser extends BaseParser {

	public CorpCardLimitParser(ClientProfile profile) {
		super(profile);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes a) {
		super.startElement(uri, localName, qName, a);
		// An exception anywhere drops the whole record, because addItem comes after the loop
		// inside the try.
		try {
			if (localName.equalsIgnoreCase("r")) {
				BaseDictionaryData data = new CorpCardLimit();
				for (int i = 0; i < a.getLength(); i++) {
					Object value = null;
					String field = null;
					switch (a.getLocalName(i).toLowerCase()) {
						case "i": {
							data.setBankRecordId(a.getValue(i));
							break;
						}
						case "lti": {
							field = "TypeId";
							value = a.getValue(i);
							break;
						}
						case "ls": {
							field = "Amount";
							value = ValueParser.asDouble(a.getValue(i), 0d);
							break;
						}
						case "ltn": {
							field = "Name";
							value = a.getValue(i);
							break;
						}
						case "lr": {
							field = "RestAmount";
							value = ValueParser.asDouble(a.getValue(i), 0d);
							break;
						}
						case "s": {
							field = "Message";
							value = a.getValue(i);
							break;
						}
					}
					// field stays null for "i" and for unknown attributes, so those skip the
					// generic setter.
					if (field != null) {
						data.setFieldValue(field, value);
					}
				}
				addItem(data);
			}
		} catch (Exception e) {
		}
	}

}
