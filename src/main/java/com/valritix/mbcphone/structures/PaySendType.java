/*
 * Maps one dictionary row with a code, a description and an integer IsDefault value between the
 * local store and typed fields. Setters match field names in any letter case. IsDefault arrives
 * through setIntValue, and the two strings arrive through setStringValue.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Класс представления справочника "Типы отправок платежного поручения" для локального хранилища.
 *
 */
public class PaySendType extends BaseDictionaryData {

    private String code;
    /**
     * IsDefault starts at 0, while code and description start as null.
     */
    private int isDefault;
    private String description;

    @Override
    public ContentValues toContentValues() {
        super.toContentValues();
        // ID from the superclass values map is removed, and IsDefault is stored as an int column.
        values.remove("ID");
        values.put("Code", getCode());
        values.put("Description", getDescription());
        values.put("IsDefault", getIsDefault());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // IsDefault is turned into text, so 1 becomes "1". Null is returned when no descriptor
        // names Code, Description or IsDefault.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("Code")) {
                map.put("Code", getCode());
            } else if (f.getFieldName().equalsIgnoreCase("Description")) {
                map.put("Description", getDescription());
            } else if (f.getFieldName().equalsIgnoreCase("IsDefault")) {
                map.put("IsDefault", String.valueOf(getIsDefault()));
            }
        }
        return (map.size() <= 0) ? null : map;
    }

    @Override
    public void setIntValue(String fieldName, Integer value) {
        // A null value is stored as 0 instead of being unboxed, so clearing the field leaves 0.
        if ("IsDefault".equalsIgnoreCase(fieldName))
            this.isDefault = (value != null) ? value : 0;
        else
            super.setIntValue(fieldName, value);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ("Description".equalsIgnoreCase(fieldName))
            this.setDescription(value);
        else if ("Code".equalsIgnoreCase(fieldName))
            this.setCode(value);
        else
            super.setStringValue(fieldName, value);
    }

    public String getCode() {
        return code;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
