/*
 * Holds an informational message with its type, text and sign. toContentValues writes them as the
 * Type, Message and Sign columns. The string accessors map these three names, in any letter case,
 * to the fields and pass all other names to the superclass.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Класс представления информационных сообщений
 *
 */
public class MessageType extends BaseDictionaryData {

    /**
     * All three fields start empty, so getStringValue returns an empty string for any of them that
     * has not been set.
     */
    private String type = "";
    private String message = "";
    private String sign = "";

    @Override
    public ContentValues toContentValues() {
        // The superclass fills the shared values map first. ID is then removed from it before the
        // message columns are added.
        super.toContentValues();
        values.remove("ID");
        values.put("Type", type);
        values.put("Message", message);
        values.put("Sign", sign);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // Only a Type entry is produced, and repeated Type descriptors just overwrite the same
        // key. With no Type descriptor the method returns null instead of an empty map.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("Type")) {
                map.put("Type", getStringValue("Type"));
            }
        }
        return map.isEmpty() ? null : map;
    }

    @Override
    public String getStringValue(String fieldName) {
        if ("Type".equalsIgnoreCase(fieldName))
            return type;
        else if ("Message".equalsIgnoreCase(fieldName))
            return message;
        else if ("Sign".equalsIgnoreCase(fieldName))
            return sign;
        else
            return super.getStringValue(fieldName);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ("Type".equalsIgnoreCase(fieldName))
            type = value;
        else if ("Message".equalsIgnoreCase(fieldName))
            message = value;
        else if ("Sign".equalsIgnoreCase(fieldName))
            sign = value;
        else
            super.setStringValue(fieldName, value);
    }

    /**
     * Устанавливает значение поля "Текст".
     *
     * @param message Текст сообщения
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Устанавливает значение поля "Подпись".
     *
     * @param sign Подпись сообщения
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Устанавливает значение поля "Тип".
     *
     * @param type Тип сообщения
     */
    public void setType(String type) {
        this.type = type;
    }
}
