/*
 * Specialises the invoice parser so that it builds Bill objects and copies a fixed set of named
 * document fields onto the invoice being parsed, converting each by kind.
 */
package app.xml;

import app.account.ValueParser;
import com.valritix.mbcphone.structures.Bill;
import com.valritix.mbcphone.structures.Invoice;

import org.xml.sax.Attributes;

public class InvoiceHandler extends InvoiceXmlParser {

    @Override
    protected Invoice createInvoice() {
        final Bill bill = new Bill();
        // Every bill produced here starts with status 3 before any fields are applied.
        bill.setStatus(3);
        return bill;
    }

    @Override
    protected void parseDocumentField(Attributes atts) {
        // Base parsing runs first; the cases below then set typed values on the current invoice,
        // and names not listed are left to the base class.
        super.parseDocumentField(atts);
        final String name = atts.getValue("n");
        final Object v = atts.getValue("v");
        switch (name) {
            case "ReceiverAccount":
            case "ReceiverBankBic":
            case "ReceiverBankName":
            case "ReceiverBankCorrAccount":
                currentInvoice.setFieldValue(name, v);
                break;

            case "NdsSum10":
            case "NdsSum18":
            case "NdsSum20":
                // The tax sums fall back to 0.0 and the due date to null when ValueParser cannot
                // read them.
                currentInvoice.setFieldValue(name, ValueParser.asDouble(v, 0.0D));
                break;

            case "PayUpToDate":
                currentInvoice.setFieldValue(name, ValueParser.asLong(v, null));
                break;
        }
    }
}
