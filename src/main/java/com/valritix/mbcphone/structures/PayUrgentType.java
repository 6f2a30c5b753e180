/*
 * Holds a payment urgency dictionary entry as a code and description pair on top of the base
 * dictionary data. toDictionaryValues fills the inherited values, drops ID and adds Code and
 * Description, while buildFieldMap and setStringValue match those two names case-insensitively.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Срочность платежа
 */

public class PayUrgentType extends BaseDictionaryData {
    
    private String code;
    private String description;
    
    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // Runs after super.toDictionaryValues() so the removal applies to the map that call has
        // just filled.
        values.remove("ID");
        values.put("Code", getCode());
        values.put("Description", getDescription());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField fieldMeta : dictionaryFields) {
            if (fieldMeta.getFieldName().equalsIgnoreCase("Code")) {
                map.put("Code", getCode());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("Description")) {
                map.put("Description", getDescription());
            }
        }
        // Returns null, not an empty map, when no requested field is Code or Description, which
        // includes an empty dictionaryFields list.
        return (map.size()>0 ? map : null);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ("Code".equalsIgnoreCase(fieldName)) {
            setCode(value);
        } else if ("Description".equalsIgnoreCase(fieldName)) {
            setDescription(value);
        } else {
            // Any other field name is left to the base class.
            super.setStringValue(fieldName, value);
        }
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
