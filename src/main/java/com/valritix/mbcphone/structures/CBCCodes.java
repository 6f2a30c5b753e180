/*
 * Dictionary entry holding a code and its description, on top of BaseDictionaryData. The two
 * fields map to the names "CBCcode" and "CBCComment" in three places: when writing ContentValues,
 * when building a field map from dictionary metadata, and when a string value is set by field
 * name.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

public class CBCCodes extends BaseDictionaryData {

    /**
     * Код КБК
     */
    private String code;

    /**
     * Описание
     */
    private String comment;

    public CBCCodes() {
        super();
    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        values.remove("ID");
        values.remove("Version");
        values.remove("DateTimeCreate");
        values.remove("DateTimeLastUpdate");
        values.put("CBCcode", getCode());
        values.put("CBCComment", getComment());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> metaData) {
        // This local map hides the inherited values field. Names are compared ignoring case, so a
        // metadata entry "cbccode" still gives the key "CBCcode". If no entry matches, the method
        // returns null instead of an empty map.
        HashMap<String, String> values = new HashMap<String, String>();
        for (DictionaryField df : metaData)
            if (df.getFieldName().equalsIgnoreCase("CBCcode"))
                values.put("CBCcode", getCode());
            else if (df.getFieldName().equalsIgnoreCase("CBCComment"))
                values.put("CBCComment", getComment());
        return values.size() > 0 ? values : null;
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Matching ignores case, and any name other than these two goes to the base class.
        if ("CBCComment".equalsIgnoreCase(fieldName)) {
            setComment(value);
        } else {
            if ("CBCcode".equalsIgnoreCase(fieldName))
                setCode(value);
            else
                super.setStringValue(fieldName, value);
        }
    }

    public String getComment() {
        return comment;
    }


    public String getCode() {
        return code;
    }


    public void setComment(String value) {
        this.comment = value;
    }


    public void setCode(String value) {
        this.code = value;
    }
}
