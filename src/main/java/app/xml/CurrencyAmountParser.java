/*
 * Builds one CategoryReport from a response. Each d element adds a row from its n, o and s
 * attributes and adds its amount to a running total. The end of an a element wraps the rows, the
 * total and the scale into the report. The rows and the total build up in fields across the whole
 * parse and are never cleared here.
 */
package app.xml;

import com.valritix.mbcphone.structures.Currency;

import app.account.ValueParser;
import app.model.CategoryReport;
import app.model.CategoryReport.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CurrencyAmountParser extends BaseResponseHandler {

    private Currency currency;
    private CategoryReport detail;
    private int scale;
    private double total;
    private List<CategoryItem> items;

    public CurrencyAmountParser(Currency aCurrency, int aScale) {
        this.currency = aCurrency;
        this.scale = aScale;
    }

    public CategoryReport getDetail() {
        return detail;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        super.endElement(namespaceURI, localName, qName);
        if (localName.equalsIgnoreCase("a")) {
            // With no d rows the report is not built, so getDetail keeps returning whatever it
            // held before, which is null at first.
            if (items == null || items.isEmpty()) {
                return;
            }
            // For example, rows parsed as 10.5 and 4.5 give a total of 15.0, and the scale passed
            // to the constructor becomes the report's page number.
            detail = new CategoryReport(currency);
            detail.setTotal(total);
            detail.setPageNumber(scale);
            detail.setItems(items);
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        if (localName.equalsIgnoreCase("d")) {
            int n;
            // A missing attribute gives index -1, and for that index SAX getValue returns null.
            n = atts.getIndex("n");
            String label = atts.getValue(n);
            n = atts.getIndex("o");
            int categoryId = ValueParser.parseLocaleInt(atts.getValue(n), 0);
            n = atts.getIndex("s");
            double amount = ValueParser.parseLocaleDouble(atts.getValue(n), 0.0);
            CategoryItem item = new CategoryItem(currency);
            item.setLabel(label);
            item.setCategoryId(categoryId);
            item.setAmount(amount);
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
            total += amount;
        }
    }
}
