/*
 * Copies "f" name/value elements into an optional metadata structure and into a caller-supplied
 * document, and tracks an active flag from "ds". The caller invokes parseField for each element,
 * passing the target document; base start handling still runs first.
 */
package app.xml;

import app.account.ValueParser;

import com.valritix.mbcphone.structures.BaseAbstractField;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;

import org.xml.sax.Attributes;

public class FieldParser extends BaseResponseHandler {
	
	/**
	 * Starts true. A "ds" carrying "l" sets it to whether the value is exactly "1"; a "ds" without
	 * "l" leaves it unchanged.
	 */
	protected boolean active = true;
	protected BaseStructure structure;
	
	public FieldParser() {
		
	}
	
	public FieldParser(BaseStructure structure) {
		this.structure = structure;
	}
	
	public boolean isActive() {
		return active;
	}

	public void parseField(BaseDocument baseDocument, String uri, String localName, String name, Attributes attributes) {
		super.startElement(uri, localName, name, attributes);
		
		if (localName.equalsIgnoreCase("ds")) {
			int index = attributes.getIndex("l");
			if (index >= 0) {
				active = attributes.getValue(index).equals("1");
			}
		} else if (localName.equalsIgnoreCase("f")) {
			String fieldName = attributes.getValue("n");
			String fieldValue = attributes.getValue("v");
			
			// Fields that the structure does not know are ignored, and the no-argument constructor
			// leaves structure null, which skips this step.
			if (structure != null) {
				BaseAbstractField field = structure.getMetaField(fieldName);
				if (field != null) {
					field.setValue(fieldValue);
				}
			}
			
			if (baseDocument != null) {
				// Only these five names affect the document. Status falls back to
				// Integer.MIN_VALUE and DocumentDate to null through ValueParser.
				switch(fieldName) {
				case "Status": baseDocument.setStatus(ValueParser.parseLocaleInt(fieldValue, Integer.MIN_VALUE)); break;
				case "DocumentNumber": baseDocument.setDocumentNumber(fieldValue); break;
				case "DocumentDate": baseDocument.setDocumentDate(ValueParser.parseLocaleLong(fieldValue, null)); break;
				case "MobileSignatures": baseDocument.setMobileSignatures(fieldValue); break;
				case "BankRecordID": baseDocument.setBankRecordId(fieldValue); break;
				default: break;
				}
			}
		}
	}

}
