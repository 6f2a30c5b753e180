package com.valritix.mbcphone.structures;

import android.content.ContentValues;

/**
 * A currency as the bank names it: the ISO number (column IsoCurrCode, e.g. "810") and the letter
 * code (column CurrCode, e.g. "RUR").
 */
public class Currency {

    public static final Currency RUR = new Currency("810", "RUR");
    public static final Currency RUB = new Currency("643", "RUB");
    public static final Currency EMPTY = new Currency("", "");

    /** The national currency, under the names its callers use. */
    public static final Currency NATIONAL = RUR;
    public static final Currency national = NATIONAL;
    public static final Currency DEFAULT = NATIONAL;
    public static final Currency DEFAULT_CURRENCY = NATIONAL;
    public static final Currency defaultCurrency = NATIONAL;

    private String isoCurrCode;
    private String code;

    public Currency() {
        this("", "");
    }

    public Currency(String isoCurrCode, String code) {
        this.isoCurrCode = isoCurrCode;
        this.code = code;
    }

    public String getIsoCurrCode() {
        return isoCurrCode;
    }

    public String getCode() {
        return code;
    }

    /** The rouble sign for the rouble, the letter code for any other currency. */
    public String getSymbol() {
        return ("RUR".equals(code) || "RUB".equals(code)) ? "\u20BD" : code;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("IsoCurrCode", isoCurrCode);
        values.put("CurrCode", code);
        return values;
    }
}
