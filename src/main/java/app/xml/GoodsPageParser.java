/*
 * Parses one page of a goods dictionary. Each r element becomes a Goods item passed to addItem,
 * and the l attribute of a p element marks the final page, which isComplete reports. Element and
 * attribute names match without regard to case. Within a record, most attributes go through one
 * setFieldValue call with a field name and a converted value.
 */
package app.xml;

import app.account.ValueParser;

import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Goods;

import org.xml.sax.Attributes;

public class GoodsPageParser extends BaseParser implements DictionaryResult {

    private boolean lastPage;

    public GoodsPageParser(ClientProfile clientProfile) {
        super(clientProfile);
    }

    @Override
    public boolean isComplete() {
        return lastPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        // An exception anywhere ends this element silently, so a record whose conversion fails is
        // not added.
        try {
            if (localName.equalsIgnoreCase("p")) {
                for (int i = 0; i < attributes.getLength(); ++i) {
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "l":
                            // Only the text 1 sets lastPage and any other l value clears it; a p
                            // element without l leaves it unchanged.
                            lastPage = "1".equals(attributes.getValue(i));
                            break;
                    }
                }
            } else if (localName.equalsIgnoreCase("r")) {
                final BaseDictionaryData item = new Goods();
                for (int i = 0; i < attributes.getLength(); ++i) {
                    final String field;
                    final Object value;
                    // field and value are final, so each case either assigns both and breaks to
                    // the shared setFieldValue, or handles the attribute itself and continues. The
                    // attribute p here is the price and is unrelated to the p element.
                    switch (attributes.getLocalName(i).toLowerCase()) {
                        case "i":
                            item.setBankRecordId(attributes.getValue(i));
                            continue;
                        case "n":
                            field = "Name";
                            value = attributes.getValue(i);
                            break;
                        case "p":
                            field = "Price";
                            value = ValueParser.asDouble(attributes.getValue(i), 0.0);
                            break;
                        case "u":
                            field = "Units";
                            value = attributes.getValue(i);
                            break;
                        case "o":
                            field = "CustomerBankRecordID";
                            value = attributes.getValue(i);
                            break;
                        // ns is stored twice: raw as NdsType, and converted by Goods.ndsPercentOf
                        // as NdsPercent.
                        case "ns":
                            item.setFieldValue("NdsType", attributes.getValue(i));
                            field = "NdsPercent";
                            value = Goods.ndsPercentOf(attributes.getValue(i));
                            break;
                        default:
                            continue;
                    }
                    item.setFieldValue(field, value);
                }
                addItem(item);
            }
        }
        catch (Exception e) {
            // все ошибки проигнорированы
        }
    }
}
