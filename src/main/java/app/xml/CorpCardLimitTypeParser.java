/*
 * Turns each "r" element into a CorpCardLimitType holding type id, name, description and record
 * id, matches attribute names without regard to case, and passes the result to addItem.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCardLimitType;

import org.xml.sax.Attributes;

public class CorpCardLimitTypeParser extends BaseParser {

	public CorpCardLimitTypeParser(ClientProfile profile) {
		super(profile);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes a) {
		// super.startElement is not called here. An exception drops the current record without
		// stopping the parse.
		try {
			if (localName.equalsIgnoreCase("r")) {
				CorpCardLimitType data = new CorpCardLimitType();
				for (int i = 0; i < a.getLength(); i++) {

					switch (a.getLocalName(i).toLowerCase()) {
						case "ti": {
							data.setTypeId(a.getValue(i));
							break;
						}
						case "n": {
							data.setName(a.getValue(i));
							break;
						}
						case "d": {
							data.setDescription4(a.getValue(i));
							break;
						}
						case "i": {
							data.setBankRecordId(a.getValue(i));
							break;
						}

					}

				}
				addItem(data);
			}
		} catch (Exception e) {
		}
	}

}
