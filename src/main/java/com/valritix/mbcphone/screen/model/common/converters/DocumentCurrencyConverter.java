/*
 * Reads a currency element's attributes into a DocumentCurrency by hand rather than through field
 * annotations. Numeric text goes through three helpers that turn text they cannot parse into zero.
 * A missing "d" or "t" becomes the current time in milliseconds, while a missing "s" or "ds"
 * leaves the field at 0.
 */
package com.valritix.mbcphone.screen.model.common.converters;

import com.valritix.mbcphone.screen.model.common.DocumentCurrency;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DocumentCurrencyConverter implements Converter<DocumentCurrency> {
    @Override
    public DocumentCurrency read(InputNode node) throws Exception {
        DocumentCurrency currency = new DocumentCurrency();

        // Only "d", "ds", "s" and "t" are null-checked. Every other attribute here must be present, or
        // getAttribute returns null and getValue fails.
        currency.buyPrice = parseFloat(node.getAttribute("b").getValue());
        currency.currencyCode = node.getAttribute("c").getValue();
        if (node.getAttribute("d") != null) {
            currency.date1 = parseLong(node.getAttribute("d").getValue());
        } else {
            // A missing "d" stamps the quote with the device clock at parse time, so two reads of
            // the same XML can give different dates.
            currency.date1 = System.currentTimeMillis();
        }
        currency.relativeBuy= parseFloat(node.getAttribute("db").getValue());
        if (node.getAttribute("ds") != null) {
            currency.relativeSale = parseFloat(node.getAttribute("ds").getValue());
        }
        currency.isoCode = parseInt(node.getAttribute("i").getValue());
        currency.scaleCurrency = parseInt(node.getAttribute("l").getValue());
        currency.dependOfCurrencyIsoCode = node.getAttribute("r").getValue();
        if (node.getAttribute("s") != null) {
            currency.salePrice = parseFloat(node.getAttribute("s").getValue());
        }
        if (node.getAttribute("t") != null) {
            currency.date2 = parseLong(node.getAttribute("t").getValue());
        } else {
            currency.date2 = System.currentTimeMillis();
        }
        currency.dependOfCurrencyCode = parseInt(node.getAttribute("w").getValue());

        return currency;
    }

    @Override
    public void write(OutputNode node, DocumentCurrency value) {
        ///not use
    }

    /**
     * Returns 0.0f for text that Float.parseFloat rejects, e.g. "abc". A null value throws
     * NullPointerException instead, since that is not a NumberFormatException and is not caught.
     */
    private float parseFloat(String value) {
        float result = 0.0f;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or decimal text such as "2.0",
     * so each of these gives 0.
     */
    private int parseInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Same rule as parseInt, applied to the millisecond values of "d" and "t".
     */
    private long parseLong(String value) {
        long result = 0L;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
