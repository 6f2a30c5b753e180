/*
 * Holds a card status as a display name and a system status, two strings that start empty.
 * getStringValue and setStringValue route those two names, ignoring case, to the fields and pass
 * any other name to the base class. toDictionaryValues exports both values, while buildFieldMap
 * matches only StatusName.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

public class CorpCardStatus extends BaseDictionaryData {

    /**
     * Текстовое описание статуса
     */
    private String statusName = "";
    /**
     * Системный статус
     */
    private String systemStatus = "";

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // ID is removed after the base call, so the returned ContentValues have no ID entry.
        values.remove("ID");
        values.put("StatusName", statusName);
        values.put("SystemStatus", systemStatus);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        /**
         *
         * Имя поля, по которому будет идти поиск/сравнение данных.
         */
        String fieldName;
        /**
         * Значение поля, по которому будет идти поиск/сравнение данных.
         */
        String fieldValue;
        HashMap<String, String> dictionaryFieldMap = new HashMap<String, String>();

        for (DictionaryField dictionaryField : dictionaryFields) {
            if (dictionaryField.getFieldName().equalsIgnoreCase("StatusName")) {
                // Reads through the overridden getStringValue, which returns statusName directly;
                // a null stored earlier by a setter becomes a null map value.
                fieldValue = getStringValue("StatusName");
                fieldName = "StatusName";
            } else {
                fieldValue = null;
                fieldName = null;
            }
            if (fieldName != null) {
                dictionaryFieldMap.put(fieldName, fieldValue);
            }
        }

        // Returns null, not an empty map, when the list is empty or no field is named StatusName.
        return dictionaryFieldMap.isEmpty() ? null : dictionaryFieldMap;
    }

    @Override
    public String getStringValue(String fieldName) {
        if ("StatusName".equalsIgnoreCase(fieldName)) {
            return statusName;
        } else if ("SystemStatus".equalsIgnoreCase(fieldName)) {
            return systemStatus;
        } else {
            return super.getStringValue(fieldName);
        }
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ("StatusName".equalsIgnoreCase(fieldName)) {
            this.statusName = value;
        } else if ("SystemStatus".equalsIgnoreCase(fieldName)) {
            this.systemStatus = value;
        } else {
            super.setStringValue(fieldName, value);
        }
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSystemStatus(String systemStatus) {
        this.systemStatus = systemStatus;
    }
}
