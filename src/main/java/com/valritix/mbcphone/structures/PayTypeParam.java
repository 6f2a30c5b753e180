/*
 * Maps one dictionary row with two strings, PayTypeParam and PayTypeComment, between the local
 * store and typed fields. Both strings stay null until they are set.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Класс представления справочника "Параметры для типа платежа" для локального хранилища.
 *
 */
public class PayTypeParam extends BaseDictionaryData {
    private String payTypeComment;
    private String payTypeParam;

    @Override
    public ContentValues toContentValues() {
        super.toContentValues();
        // The superclass builds the values map, and ID is removed before the two columns are
        // added.
        values.remove("ID");
        values.put("PayTypeComment", getPayTypeComment());
        values.put("PayTypeParam", getPayTypeParam());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // Each matching descriptor adds its entry. The result is null, not an empty map, when
        // neither name is listed.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("PayTypeParam")) {
                map.put("PayTypeParam", getPayTypeParam());
            } else if (f.getFieldName().equalsIgnoreCase("PayTypeComment")) {
                map.put("PayTypeComment", getPayTypeComment());
            }
        }
        return (map.size() <= 0) ? null : map;
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Names are matched in any letter case, and any other name goes to the superclass.
        if ("PayTypeComment".equalsIgnoreCase(fieldName))
            this.setPayTypeComment(value);
        else if ("PayTypeParam".equalsIgnoreCase(fieldName))
            this.setPayTypeParam(value);
        else
            super.setStringValue(fieldName, value);
    }

    public String getPayTypeComment() {
        return payTypeComment;
    }

    public String getPayTypeParam() {
        return payTypeParam;
    }

    public void setPayTypeComment(String payTypeComment) {
        this.payTypeComment = payTypeComment;
    }

    public void setPayTypeParam(String payTypeParam) {
        this.payTypeParam = payTypeParam;
    }
}
