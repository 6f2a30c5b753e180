/*
 * Reads QR-code creation petitions from a SAX stream, grouped into named batches. An m element
 * opens a batch and a fresh document list, each d starts a new CreateQRCodePetition, and f
 * elements set its fields by name and value. The end of d adds the petition to the open list, and
 * the end of m stores that list in the batch and appends the batch. An f met before any d creates
 * the petition itself, which getPetition returns.
 */
package app.xml;

import app.account.ValueParser;
import app.model.AmountGroup;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.CreateQRCodePetition;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CreateQrCodeParser extends FieldParser {
    private List<AmountGroup<BaseDocument>> batches;
    private AmountGroup<BaseDocument> currentBatch;
    private List<BaseDocument> documents;

    /**
     * Разбирает параметры запроса
     *
     * @param atts - атрибуты тэга запроса
     */
    private void applyParameter(final Attributes atts) {
        String name = atts.getValue("n");
        String svalue = atts.getValue("v");
        // Status and DocumentDate are skipped, the three date fields become Long with null as the
        // fallback, Amount becomes a double with 0.0 as the fallback, and any other field stays a
        // string.
        switch(name) {
            case "Status":
            case "DocumentDate":
                break;
            case "QrcExpireDate":
            case "DateTimeQRAccept":
            case "DateTimeQRCreate":
                structure.setFieldValue(name, ValueParser.parseLocaleLong(svalue, null));
                break;
            case "Amount":
                double amount = ValueParser.parseLocaleDouble(svalue, 0.0);
                structure.setFieldValue(name, amount);
                break;
            default:
                structure.setFieldValue(name, svalue);
                break;
        }
    }

    /**
     * Обработка конца вхождения элемента в данные.
     */
    @Override
    public void endElement(final String uri, final String localName,
                            final String qName) {
        super.endElement(uri, localName, qName);
        if(localName.equals("d")) {
            // Adds the petition only while a batch is open; documents is null outside an m
            // element.
            if(structure != null && documents != null) {
                documents.add((CreateQRCodePetition) structure);
            }
        } else if(localName.equals("m")) {
            currentBatch.setItems(documents);
            if(batches == null) {
                batches = new ArrayList<>();
            }
            batches.add(currentBatch);
            // Clearing the list stops d elements after this batch from being added to it.
            documents = null;
        }
    }

    public CreateQRCodePetition getPetition() {
        return (CreateQRCodePetition) structure;
    }

    public List<AmountGroup<BaseDocument>> getBatches() {
        return batches;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        // The base field handling runs first, against the petition built so far, before the local
        // dispatch by element name.
        super.parseField((BaseDocument) structure, uri, localName, qName, atts);
        switch(localName) {
            case "m":
                String name = atts.getValue("n");
                currentBatch = new AmountGroup<>(null, null,
                        null, null, name);
                documents = new ArrayList<>();
                break;
            case "f":
                // Creates a petition when an f arrives before any d; after that, f keeps writing
                // into whichever petition is current.
                if(structure == null) {
                    structure = new CreateQRCodePetition();
                }
                applyParameter(atts);
                break;
            case "d":
                structure = new CreateQRCodePetition();
                break;
            default:
                //пропускаем остальные элементы
        }
    }
}
