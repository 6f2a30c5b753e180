/*
 * Builds payment structures from SAX events, optionally grouped into named batches: "m" opens a
 * batch, each "d" starts a new payment whose class depends only on the constructor's paymentType,
 * and each "f" child sets one field by name and value. Closing "d" appends the payment to the open
 * batch list and closing "m" stores that list in its batch; getPayment returns the last structure
 * built.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.BaseStructure;
import com.valritix.mbcphone.structures.SbpBackPayment;
import com.valritix.mbcphone.structures.SbpPayment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.account.ValueParser;
import app.model.AmountGroup;

public class SbpPaymentParser extends FieldParser {

    private List<BaseDocument> documents;
    private AmountGroup<BaseDocument> batch;
    private List<AmountGroup<BaseDocument>> batches;
    private final String paymentType;

    public SbpPaymentParser(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * "DocumentDate" and "Status" are skipped, "Amount" is parsed with 0.0 as default, and every
     * other field is stored as the raw string.
     */
    private void readField(Attributes attributes) {

        String fieldName = attributes.getValue("n");
        String fieldValue = attributes.getValue("v");

        switch (fieldName) {
            case "DocumentDate":
                break;
            case "Amount":
                double amount = ValueParser.parseLocaleDouble(fieldValue, 0.0);
                structure.setFieldValue(fieldName, amount);
                break;
            case "Status":
                break;
            default:
                structure.setFieldValue(fieldName, fieldValue);
                break;
        }
    }


    private void createPayment() {
        // Only the exact type "SystemFastPayBack" gives a back payment; anything else, including
        // null, gives an SbpPayment.
        if ("SystemFastPayBack".equals(paymentType)) {
            structure = new SbpBackPayment();
        } else {
            structure = new SbpPayment();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        super.endElement(uri, localName, qName);

        if (localName.equals("d")) {
            BaseStructure current = structure;
            // A "d" outside any "m" has no documents list, so its payment is not collected, though
            // getPayment still returns it.
            if (current != null && documents != null) {
                documents.add((SbpPayment) current);
            }
        } else if (localName.equals("m")) {
            batch.setItems(documents);
            if (batches == null) {
                batches = new ArrayList<>();
            }
            batches.add(batch);
            documents = null;
        }
    }

    public SbpPayment getPayment() {
        return (SbpPayment) structure;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        super.parseField((BaseDocument) structure, uri, localName, qName, attributes);

        switch (localName) {
            case "m":  // группа
                batch = new AmountGroup<>(null, null, null, null, attributes.getValue("n"));
                documents = new ArrayList<>();
                break;
            case "d":
                createPayment();
                break;
            case "f":
                // An "f" with no "d" before it creates a payment on demand, so a flat list of
                // fields still yields a payment.
                if (structure == null) {
                    createPayment();
                }
                readField(attributes);
                break;
        }
    }



}
