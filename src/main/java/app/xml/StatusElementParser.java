/*
 * Reads the status from an "s" element, where "v" equal to "1" means success and "m" is the
 * message. Before any "s" element, success is false and message is null, and getExtra always
 * returns null.
 */
package app.xml;

import org.xml.sax.Attributes;

public class StatusElementParser extends BaseResponseHandler implements ResponseStatus {

	private boolean success;
	private String message;

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getExtra() {
		return null;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes a) {
		super.startElement(uri, localName, qName, a);

		if (localName.equalsIgnoreCase("s")) {
			success = "1".equals(a.getValue("v"));
			message = a.getValue("m");
		}
	}
}
