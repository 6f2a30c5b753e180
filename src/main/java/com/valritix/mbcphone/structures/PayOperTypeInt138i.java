/*
 * Maps one dictionary row between the local store and typed fields: a code, four descriptions and
 * five long values. Setters pick the field by name in any letter case, the longs through
 * setLongValue and the text through setStringValue. getFieldType marks the five longs with type 1.
 * toContentValues also writes lower-cased copies of Code and Description into Code_SR and
 * Description_SR.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Класс представления справочника "Коды операций по типу платежа" для локального хранилища.
 *
 */
public class PayOperTypeInt138i extends BaseDictionaryData {

    /**
     * The string fields start as empty strings and the longs as 0. Code and description must stay
     * non-null, because toContentValues calls toLowerCase on them.
     */
    private String code = "";
    private String description = "";
    private long inCB;
    private long inCS;
    private long inConv;
    private long inMCS;
    private long inPDC;
    private String description1 = "";
    private String description2 = "";
    private String description3 = "";

    @Override
    public ContentValues toContentValues() {
        super.toContentValues();
        // ID from the superclass values map is removed before this row's columns are added.
        values.remove("ID");
        values.put("Code", getCode());
        values.put("Description", getDescription());
        values.put("InCB", getInCB());
        values.put("InCS", getInCS());
        values.put("InConv", getInConv());
        values.put("InMCS", getInMCS());
        values.put("InPDC", getInPDC());
        values.put("Description1", getDescription1());
        values.put("Description2", getDescription2());
        values.put("Description3", getDescription3());
        // toLowerCase uses the default locale, so "AB12" is stored as "ab12", but under a Turkish
        // locale "I" becomes a dotless "ı".
        values.put("Code_SR", code.toLowerCase());
        values.put("Description_SR", description.toLowerCase());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // Only Code and Description are offered. Each matching descriptor adds its entry, and null
        // is returned when neither appears.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("Code")) {
                map.put("Code", getCode());
            } else if (f.getFieldName().equalsIgnoreCase("Description")) {
                map.put("Description", getDescription());
            }
        }
        return (map.size() <= 0) ? null : map;
    }

    @Override
    public int getFieldType(String fieldName) {
        // The five In fields report type 1 and are the ones setLongValue stores. Every other name
        // keeps the superclass type.
        int type = super.getFieldType(fieldName);
        if ("InCB".equalsIgnoreCase(fieldName) ||
                "InCS".equalsIgnoreCase(fieldName) ||
                "InConv".equalsIgnoreCase(fieldName) ||
                "InMCS".equalsIgnoreCase(fieldName) ||
                "InPDC".equalsIgnoreCase(fieldName)
                ) {
            type = 1;
        }
        return type;
    }

    @Override
    public void setLongValue(String fieldName, Long value) {
        // Names other than the five In fields, including Code, go to the superclass.
        if ("InCB".equalsIgnoreCase(fieldName))
            this.setInCB(value);
        else if ("InCS".equalsIgnoreCase(fieldName))
            this.setInCS(value);
        else if ("InConv".equalsIgnoreCase(fieldName))
            this.setInConv(value);
        else if ("InMCS".equalsIgnoreCase(fieldName))
            this.setInMCS(value);
        else if ("InPDC".equalsIgnoreCase(fieldName))
            this.setInPDC(value);
        else
            super.setLongValue(fieldName, value);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Matching ignores case, so "DESCRIPTION1" reaches setDescription1. Unknown names go to
        // the superclass.
        if ("Code".equalsIgnoreCase(fieldName))
            this.setCode(value);
        else if ("Description".equalsIgnoreCase(fieldName))
            this.setDescription(value);
        else if ("Description1".equalsIgnoreCase(fieldName))
            this.setDescription1(value);
        else if ("Description2".equalsIgnoreCase(fieldName))
            this.setDescription2(value);
        else if ("Description3".equalsIgnoreCase(fieldName))
            this.setDescription3(value);
        else
            super.setStringValue(fieldName, value);
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDescription3() {
        return description3;
    }

    public long getInCB() {
        return inCB;
    }

    public long getInCS() {
        return inCS;
    }

    public long getInConv() {
        return inConv;
    }

    public long getInMCS() {
        return inMCS;
    }

    public long getInPDC() {
        return inPDC;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public void setInCB(long inCB) {
        this.inCB = inCB;
    }

    public void setInCS(long inCS) {
        this.inCS = inCS;
    }

    public void setInConv(long inConv) {
        this.inConv = inConv;
    }

    public void setInMCS(long inMCS) {
        this.inMCS = inMCS;
    }

    public void setInPDC(long inPDC) {
        this.inPDC = inPDC;
    }
}
