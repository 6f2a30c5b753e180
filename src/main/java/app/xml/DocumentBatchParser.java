/*
 * Parses batches of mixed documents from a SAX stream. An M element opens an AmountGroup with four
 * optional totals, and each D creates a CancellationRequest or a CurTransfer depending on its type
 * attribute. f elements set fields on that document, with conversion chosen by the structure's
 * type name. The end of D adds the document to the open batch and clears it, and the end of M
 * appends the batch to the result list.
 */
package app.xml;

import app.account.ValueParser;
import app.model.AmountGroup;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.CancellationRequest;
import com.valritix.mbcphone.structures.CurTransfer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentBatchParser extends DocumentFieldParser {
    private List<AmountGroup<BaseStructure>> batches;
    private AmountGroup<BaseStructure> currentBatch;

    private void applyCancelField(final Attributes atts) {
        String name = atts.getValue("n");
        String svalue = atts.getValue("v");
        Object value;
        switch(name) {
            case "CancelDocDate":
                // CancelDocDate becomes a Long with 0 as the fallback, CancelDocAmount becomes a
                // Double through the server-format parser with 0 as the fallback, and all other
                // fields stay strings.
                value = ValueParser.parseLocaleLong(svalue, 0l);
                structure.setFieldValue(name, value);
                break;
            case "CancelDocAmount":
                value = ValueParser.parseServerDouble(svalue, 0d);
                structure.setFieldValue(name, value);
                break;
            default:
                structure.setFieldValue(name, svalue);
        }
    }

    private void applyCurTransferField(final Attributes atts) {
        String name = atts.getValue("n");
        Object value = atts.getValue("v");
        // The two dates become Long and the money fields Double, all with 0 as the fallback; any
        // other name is stored as its raw string.
        switch(name) {
            case "PayUntilDate":
            case "CurrDealInquiryDate":
                value = ValueParser.asLong(value, 0l);
                break;
            case "ChargesAmount":
            case "AmountTrans":
            case "ActualAmount":
            case "ConvChargesAmount":
            case "ActualAmountTransfer":
            case "DocSum":
                value = ValueParser.asDouble(value, 0d);
                break;
        }
        structure.setFieldValue(name, value);
    }

    private void applyStructureField(Attributes atts) {
        // Fields are ignored when no document is open or when its type name is null or not one of
        // the two handled.
        if(structure!=null && structure.getTypeName()!=null) {
            switch (structure.getTypeName()) {
                case "CancellationRequest":
                    applyCancelField(atts);
                    break;
                case "CurTransfer":
                    applyCurTransferField(atts);
                    break;
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName,
                           final String qName) {
        super.endElement(uri, localName, qName);
        if(localName.equalsIgnoreCase("D")) {
            // A D with an unrecognised type leaves structure null, so nothing is added for it.
            if(structure != null) {
                currentBatch.getItems().add(structure);
            }
            // Clearing the document means f elements after this D are ignored until the next D.
            structure = null;
        } else if(localName.equalsIgnoreCase("M")) {
            if(batches == null) {
                batches = new ArrayList<>();
            }
            batches.add(currentBatch);
            currentBatch = null;
        }
    }

    public List<AmountGroup<BaseStructure>> getBatches() {
        return batches;
    }

    //region Other methods
    /** Обработка начала вхождения элемента в данные. */
    @Override
    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        // The base parseField runs before the local dispatch, against the document currently open.
        super.parseField((BaseDocument) structure, uri, localName, qName, atts);
        if(localName.equalsIgnoreCase("M")) {
            Double cost0 = ValueParser.asDouble(atts.getValue("c"), null);
            Double costnc0 = ValueParser.asDouble(atts.getValue("cNC"), null);
            Double cost1 = ValueParser.asDouble(atts.getValue("d"), null);
            Double costnc1 = ValueParser.asDouble(atts.getValue("dNC"), null);
            currentBatch = new AmountGroup<>(cost0, costnc0, cost1, costnc1, atts.getValue("n"));
        } else if(localName.equalsIgnoreCase("D")) {
            String type = atts.getValue("type");
            // The type is matched ignoring case; any other type creates no document.
            if("CancellationRequest".equalsIgnoreCase(type)) {
                structure = new CancellationRequest();
            } else if("CurTransfer".equalsIgnoreCase(type)) {
                structure = new CurTransfer();
            }
        } else if(localName.equalsIgnoreCase("f")) {
            applyStructureField(atts);
        }
    }
    //endregion
}
