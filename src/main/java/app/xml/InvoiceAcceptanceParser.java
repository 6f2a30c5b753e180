/*
 * Specialises the invoice parser to create acts of acceptance with status 3, and stores the
 * NdsSum18 and NdsSum20 document fields as doubles with 0 as the default.
 */
package app.xml;

import app.account.ValueParser;
import com.valritix.mbcphone.structures.ActOfAcceptance;
import com.valritix.mbcphone.structures.Invoice;

import org.xml.sax.Attributes;

public class InvoiceAcceptanceParser extends InvoiceXmlParser {


	@Override
	protected Invoice createInvoice() {
		ActOfAcceptance item = new ActOfAcceptance();
		item.setStatus(3);
		return item;
	}

	@Override
	protected void parseDocumentField(Attributes a) {
		super.parseDocumentField(a);

		String field = a.getValue("n");
		String value = a.getValue("v");

		// A document field without "n" makes field null, and switching on a null String throws
		// NullPointerException.
		switch (field) {
			case "NdsSum18":
			case "NdsSum20": {
				currentInvoice.setFieldValue(field, ValueParser.asDouble(value, 0d));
				break;
			}
		}

	}

}
