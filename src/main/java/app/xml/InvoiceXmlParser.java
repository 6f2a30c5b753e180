/*
 * Assembles Invoice objects from a SAX stream. A "D" element bounds one invoice, "F" elements
 * carry its named fields, and an F named "Products" holds "ROW" elements made of "FIELD" children.
 * startElement and endElement share the current invoice, goods row and products list as state.
 * Rows are gathered in a temporary list and appended to the invoice's "Products" meta field when
 * that F closes, and the invoice joins the invoices list when its D closes. Subclasses supply the
 * invoice object through createInvoice.
 */
package app.xml;

import com.valritix.mbcphone.structures.Goods;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.structures.InvoiceGoods;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public abstract class InvoiceXmlParser extends FieldParser {
    protected Invoice currentInvoice;
    protected InvoiceGoods currentGoods;
    protected ArrayList<InvoiceGoods> currentProducts;

    /**
     * Stays null until the first D starts; after that it is kept, so the invoices from every D in
     * the stream accumulate here.
     */
    protected ArrayList<Invoice> invoices;

    /**
     * Called lazily on the first F of each invoice, so each subclass decides which concrete
     * Invoice is filled.
     */
    protected abstract Invoice createInvoice();

    public Invoice getCurrentInvoice() {
        return currentInvoice;
    }

    public ArrayList<Invoice> getInvoices() {
        return invoices;
    }

    /**
     * Copies the listed document fields as raw strings and turns DocSum into a number; any other
     * field name is ignored here.
     */
    protected void parseDocumentField(Attributes atts) {
        String fieldName = atts.getValue("n");
        Object fieldValue = atts.getValue("v");
        switch (fieldName) {
            case "ReceiverName":
            case "ReceiverINN":
            case "ReceiverKPP":
            case "CustomerBankRecordID":
            case "BranchBankRecordID":
            case "ReceiverJurAddress":

            case "PayerINN":
            case "PayerKPP":
            case "PayerName":
            case "PayerJurAddress":

            case "TemplateName":
            case "MessageForPayer":
                currentInvoice.setFieldValue(fieldName, fieldValue);
                break;
            case "DocSum":
                // Converted through ValueParser.asDouble, with 0.0 passed as the fallback.
                currentInvoice.setFieldValue(fieldName, ValueParser.asDouble(fieldValue, 0.0));
                break;
        }
    }

    /**
     * Writes one FIELD into the row that the last ROW start created, so it depends on a ROW having
     * started first; unknown names are skipped.
     */
    protected void parseGoodsField(Attributes atts) {
        String fieldName = atts.getValue("n");
        String fieldValue = atts.getValue("v");
        Object value = fieldValue;
        switch (fieldName) {
            case "TableRecordID":
            case "Name":
            case "Units":
                currentGoods.setFieldValue(fieldName, value);
                break;
            case "Price":
            case "Amount":
            case "Sum":
                currentGoods.setFieldValue(fieldName, ValueParser.asDouble(value, 0.0));
                break;
            case "NdsType":
                currentGoods.setFieldValue(fieldName, value);
                // NdsType is stored twice: once as the raw code and once as an NdsPercent that
                // Goods.ndsPercentOf derives from the same string.
                currentGoods.setFieldValue("NdsPercent", Goods.ndsPercentOf(fieldValue));
                break;
        }
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        // Every element is first offered to the base field parser with no target object.
        super.parseField(null, namespaceURI, localName, qName, atts);
        if (localName.equalsIgnoreCase("D")) {
            invoices = (invoices == null) ? new ArrayList<Invoice>() : invoices;
        } else if (localName.equalsIgnoreCase("F")) {
            // Every F resets currentProducts: it becomes a new list only for the field named
            // "Products" and null otherwise, so ROWs under other fields are not collected.
            currentProducts = ("Products".equals(atts.getValue("n"))) ? new ArrayList<InvoiceGoods>() : null;
            // Reused across all the F elements of one D; the D end clears it, so the next D gets a
            // fresh invoice.
            currentInvoice = (currentInvoice == null) ? createInvoice() : currentInvoice;
            super.parseField(currentInvoice, namespaceURI, localName, qName, atts);
            parseDocumentField(atts);
        } else if (localName.equalsIgnoreCase("ROW")) {
            currentGoods = new InvoiceGoods();
        } else if (localName.equalsIgnoreCase("FIELD")) {
            parseGoodsField(atts);
        }
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) {
        super.endElement(namespaceURI, localName, qName);
        if (localName.equalsIgnoreCase("D")) {
            if (currentInvoice != null) {
                // A D with no F children adds nothing, because no invoice was created for it.
                invoices.add(currentInvoice);
            }
            currentInvoice = null;
        } else if (localName.equalsIgnoreCase("ROW")) {
            if (currentProducts != null) {
                // currentGoods is added at each ROW end, and a new object is made at each ROW
                // start, so every row stays a separate entry.
                currentProducts.add(currentGoods);
            }
        } else if (localName.equalsIgnoreCase("F")) {
            // When the Products field closes, its rows are appended to the list already stored in
            // the invoice's "Products" meta field, whose value is cast to ArrayList.
            if (currentProducts != null) {
                ((ArrayList<InvoiceGoods>) currentInvoice.getMetaField("Products").getValue()).addAll(currentProducts);
            }
            // Cleared so that ROW ends outside a Products field are not collected.
            currentProducts = null;
        }
    }
}
