/*
 * Keeps the "l" attribute of the last "r" element as the label, or null if no "r" element was
 * seen.
 */
package app.xml;

import org.xml.sax.Attributes;

public class LabelParser extends BaseResponseHandler{

	public String getLabel() {
		return label;
	}

	private String label;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		super.startElement(uri, localName, qName, a);

		if (localName.equalsIgnoreCase("r")){
			label = a.getValue("l");
		}
	}

}
