/*
 * Turns each "r" element into a RemoteCorresp, added through addItem, mapping attribute names
 * exactly to its setters. Character data builds up in the inherited textBuffer. Every start tag
 * replaces that buffer, so it holds only the text seen since the latest element opened.
 */
package app.xml;

import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.RemoteCorresp;

import org.xml.sax.Attributes;

public class RemoteCorrespParser extends BaseParser {

	public RemoteCorrespParser(ClientProfile profile) {
		super(profile);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
		// Text is appended in chunks because SAX may split one text node across several characters
		// calls.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes a) {
		super.startElement(uri, localName, qName, a);
		// The buffer is reset before the element check, so text of an enclosing element is lost
		// once a child element starts.
		textBuffer = new StringBuilder();
		// An exception drops the current record only: addItem runs after the loop, so a
		// half-filled record is never added.
		try {
			if (localName.equalsIgnoreCase("r")) {
				RemoteCorresp con = new RemoteCorresp();
				String attr;
				String value;

				// Attribute names compare with case here, and unlisted names are ignored; a
				// repeated name keeps its last value.
				for (int i = 0; i < a.getLength(); i++) {
					attr = a.getLocalName(i);
					value = a.getValue(i);
					switch (attr) {
						case "a": {
							con.setBankRecordId(value);
							break;
						}
						case "b": {
							con.setNameShort(value);
							break;
						}
						case "bu": {
							// Only the value "1" gives true; any other value gives false.
							con.setBudget("1".equals(value));
							break;
						}
						case "c": {
							con.setGround(value);
							break;
						}
						case "d": {
							con.setAddress(value);
							break;
						}
						case "e": {
							con.setRemark(value);
							break;
						}
						case "email": {
							con.setEmail(value);
							break;
						}
						case "i": {
							con.setKbe(value);
							break;
						}
						case "phone": {
							con.setPhone(value);
							break;
						}
						case "n": {
							con.setOkonh(value);
							break;
						}
						case "m": {
							con.setOkpo(value);
							break;
						}
						case "k": {
							con.setBankType(value);
							break;
						}
						case "j": {
							con.setBankPlaceType(value);
							break;
						}
						case "ja": {
							con.setLegalAddress(value);
							break;
						}
						case "h": {
							con.setBankPlace(value);
							break;
						}
						case "g": {
							con.setBankName(value);
							break;
						}
						case "f": {
							con.setBic(value);
							break;
						}
						case "qq": {
							con.setPaymentUregent(value);
							break;
						}
						case "q": {
							con.setOperType(value);
							break;
						}
						case "r": {
							con.setSendType(value);
							break;
						}
						case "s": {
							con.setAccountNumber(value);
							break;
						}
						case "si": {
							con.setConfirmed("1".equals(value));
							break;
						}
						case "svc": {
							con.setTrafficLightColorCode(value);
							break;
						}
						case "svm": {
							con.setTrafficLightShortReportText(value);
							break;
						}
						case "t": {
							// Branch and customer ids go through the inherited getBranchId and
							// getCustomerId instead of being stored as raw text.
							con.setBranchId(getBranchId(value));
							break;
						}
						case "w": {
							con.setPropertyType(value);
							break;
						}
						case "v": {
							con.setInn(value);
							break;
						}
						case "x": {
							con.setFiscalReasonCode(value);
							break;
						}
						case "y": {
							con.setCustomerId(getCustomerId(value));
							break;
						}
						case "z": {
							con.setCorrAccount(value);
							break;
						}
					}
				}
				addItem(con);
			}
		} catch (Exception e) {
		}
	}

}
