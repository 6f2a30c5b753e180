/*
 * Groups payment records by month. An <M n> tag starts a group, each <R> tag builds a
 * PaymentDetails from its attributes, and the closing </R> appends that record to a pending list.
 * The closing </M> gives the pending list to the group, adds the group, and starts a new empty
 * list. Records closed before any <M> stay pending and join the next group that closes. A <DS> tag
 * sets the readable flag, and tag names match whatever their case.
 */
package app.xml;

import app.model.AmountGroup;
import app.model.PaymentDetails;

import app.account.ValueParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MessageListHandler extends BaseResponseHandler {
    /**
     * True unless a <DS> tag with an l attribute says otherwise; for example, l="0" gives false.
     */
    private boolean readable = true;
    private List<AmountGroup<PaymentDetails>> groups;
    /**
     * Holds the records of the group currently open. It is replaced, not cleared, when a group
     * closes.
     */
    private List<PaymentDetails> records = new ArrayList<PaymentDetails>();
    private PaymentDetails currentRecord;
    private AmountGroup<PaymentDetails> currentGroup;

    public boolean isReadable() {
        return readable;
    }

    /**
     * Обработка закрывающегося тега.
     *
     * @param namespaceURI   - namespaceURI
     * @param localName      - localName
     * @param qName          - qName
     */

    @Override public void endElement(String namespaceURI, String localName, String qName) {
        super.endElement(namespaceURI, localName, qName);
        if (localName.equalsIgnoreCase("R")) {
            // Adds the record built by the matching start tag, so an </R> with no earlier <R>
            // would add null or repeat the last record.
            records.add(currentRecord);
        } else if (localName.equalsIgnoreCase("M")) {
            currentGroup.setItems(records);
            // Created lazily, so getGroups returns null when the response has no </M> at all.
            if (groups == null) {
                groups = new ArrayList<AmountGroup<PaymentDetails>>();
            }
            groups.add(currentGroup);
            records = new ArrayList<PaymentDetails>();
        }
    }

    public List<AmountGroup<PaymentDetails>> getGroups() {
        return groups;
    }

    /**
     * Обработка нового тега.
     *
     * @param namespaceURI namespace
     * @param localName    локальное имя тега
     * @param qName        qualified тэг
     * @param atts         список атрибутов
     */
    @Override public void startElement(String namespaceURI, String localName, String qName,
                                       Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);

        if (localName.equalsIgnoreCase("DS")) {
            if (atts.getIndex("l") != -1) {
                String val = atts.getValue("l");
                readable = "1".equals(val);
            }
        } else if (localName.equalsIgnoreCase("R")) {
            currentRecord = new PaymentDetails();
            int len = atts.getLength();
            for (int idx = 0; idx < len; idx++) {
                String name = atts.getLocalName(idx);
                String val = atts.getValue(idx);
                if (name.equalsIgnoreCase("A")) {
                    currentRecord.setName(val);
                } else if (name.equalsIgnoreCase("DT")) {
                    currentRecord.setReference(val);
                } else if (name.equalsIgnoreCase("I")) {
                    currentRecord.setNote(val);
                } else if (name.equalsIgnoreCase("M")) {
                    currentRecord.setDescription(val);
                } else if (name.equalsIgnoreCase("S")) {
                    // Double.valueOf needs a dot decimal: "12.5" gives 12.5, but "12,5" throws
                    // NumberFormatException out of startElement.
                    currentRecord.setAmount(Double.valueOf(val));
                } else if (name.equalsIgnoreCase("SD")) {
                    // ValueParser.asLong is given null as its fallback value.
                    currentRecord.setDate(ValueParser.asLong(val, null));
                } else if (name.equalsIgnoreCase("T")) {
                    currentRecord.setCode(val);
                }
            }

        } else if (localName.equalsIgnoreCase("M")) {
            String month = atts.getValue("n");
            // Only the month name from n is passed. The other four constructor arguments are null.
            currentGroup = new AmountGroup<PaymentDetails>(null, null, null, null, month);
        }
    }
}
