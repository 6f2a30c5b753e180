/*
 * Captures the "o", "u" and "p" attributes of an "r" element as owner, unit and period; with
 * several "r" elements the last one wins, and an absent attribute leaves null.
 */
package app.xml;

import org.xml.sax.Attributes;

public class AccountRefParser extends BaseResponseHandler {

	private String unit;
	private String period;
	private String owner;

	public String getUnit(){
		return unit;
	}

	public String getPeriod(){
		return period;
	}

	public String getOwner(){
		return owner;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("r")) {
			owner = attributes.getValue("o");
			unit = attributes.getValue("u");
			period = attributes.getValue("p");
		}

	}
}
