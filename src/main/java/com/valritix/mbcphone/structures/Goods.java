/*
 * Dictionary entry for a product, holding a name, a price, units, an NdsType string, an NdsPercent
 * value and a customer record ID as meta fields. toDictionaryValues converts it to storage
 * columns, and buildFieldMap builds the display text for the requested Name and Price fields. The
 * getters return "" or 0.0 instead of null when a field is missing.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;

import java.util.HashMap;
import java.util.List;

public class Goods extends BaseDictionaryData {

    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
        public Goods createFromParcel(Parcel parcel) {
            return new Goods(parcel);
        }

        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    /**
     * Maps the three known type strings to their percent, for example "nds18" gives 18; any other
     * string gives 0. A null argument throws NullPointerException, because Java's switch on a
     * String dereferences it.
     */
    public static Integer ndsPercentOf(String  ndsType){
        Integer nds=0;
        switch (ndsType) {
            case "nds10":
                nds = 10;
                break;
            case "nds18":
                nds = 18;
                break;
            case "nds20":
                nds = 20;
                break;
        }
        return nds;
    }

    public Goods() {
        bindType("Goods");
        setFieldValue("Name", "");
        // Price is seeded as a double, while NdsPercent is seeded as a string.
        setFieldValue("Price", 0.0d);
        setFieldValue("Units", "");
        setFieldValue("NdsType", "");
        setFieldValue("NdsPercent", "");
        setFieldValue("CustomerBankRecordID", "");
    }

    public Goods(Parcel parcel) {
        super(parcel);
    }

    @Override
    public ContentValues toDictionaryValues() {
        // The base class fills the shared values; ID is then removed, so the row is stored without
        // it.
        super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", getStringValue("Name"));
        values.put("Price", getDouble("Price"));
        values.put("Units", getStringValue("Units"));
        values.put("NdsType", getStringValue("NdsType"));
        values.put("NdsPercent", getStringValue("NdsPercent"));
        values.put("CustomerBankRecordID", getStringValue("CustomerBankRecordID"));

        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        HashMap<String, String> fieldMap = new HashMap<>();

        // Only the fields named Name or Price, matched case-insensitively, produce entries; any
        // other requested field is skipped. Price becomes the formatted amount, a space, then the
        // default currency's sign, or its code when no sign is known.
        for (DictionaryField dictionaryField : dictionaryFields) {
            if (dictionaryField.getFieldName().equalsIgnoreCase("Name")) {
                fieldMap.put("Name", getStringValue("Name"));
            } else if (dictionaryField.getFieldName().equalsIgnoreCase("Price")) {
                String amount = AmountFormatter.formatWithPrefix(getDouble("Price"), null);
                final String currency = Currency.defaultCurrency.getCode();
                final String symbol = AmountTextFormatter.currencySign(currency);
                final String signText = symbol != null ? symbol : currency;
                fieldMap.put("Price", amount.concat(" ").concat(signText));
            }
        }
        return fieldMap;
    }

    @Override
    public String getStringValue(String fieldName) {
        // A missing field yields "" rather than null, and getDouble below yields 0.0 in the same
        // case.
        BaseAbstractField field = getMetaField(fieldName);
        return field != null ? field.getStringValue("") : "";
    }

    public double getDouble(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        return field != null ? field.getDoubleValue(0.0d) : 0.0d;
    }

    @Override
    public void setStringValue(String fieldName, String fieldValue) {
        setFieldValue(fieldName, fieldValue);
    }
}
