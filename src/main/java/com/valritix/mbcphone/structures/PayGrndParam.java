/*
 * Maps one dictionary row between the local store and typed fields: three long values and two
 * strings. Field names are matched in any letter case. The long fields arrive through
 * setLongValue, the strings through setStringValue, and getFieldType reports the long fields with
 * type 1. The Text setters parse decimal strings into the same long fields.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Класс представления справочника "Параметры для основания платежа" для локального хранилища.
 *
 */
public class PayGrndParam extends BaseDictionaryData {
    /**
     * The long fields start at 0. The string fields start as null, so toContentValues stores null
     * for them until they are set.
     */
    private long docDateParamNull;
    private long docNumParamNull;
    private String payGrndComment;
    private String payGrndParam;
    private long taxPeriodDataType;

    @Override
    public ContentValues toContentValues() {
        super.toContentValues();
        // ID is removed from the values map built by the superclass, and BankRecordID is added
        // from the inherited getter.
        values.remove("ID");
        values.put("BankRecordID", getBankRecordId());
        values.put("DocDateParamNull", getDocDateParamNull());
        values.put("DocNumParamNull", getDocNumParamNull());
        values.put("PayGrndComment", getPayGrndComment());
        values.put("PayGrndParam", getPayGrndParam());
        values.put("TaxPeriodDataType", getTaxPeriodDataType());
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> descFields) {
        // Adds PayGrndParam and PayGrndComment entries for the matching descriptors, or returns
        // null when neither is listed.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField f : descFields) {
            if (f.getFieldName().equalsIgnoreCase("PayGrndParam")) {
                map.put("PayGrndParam", getPayGrndParam());
            } else if (f.getFieldName().equalsIgnoreCase("PayGrndComment")) {
                map.put("PayGrndComment", getPayGrndComment());
            }
        }
        return (map.size() <= 0) ? null : map;
    }

    @Override
    public int getFieldType(String fieldName) {
        int type = super.getFieldType(fieldName);
        if ("DocDateParamNull".equalsIgnoreCase(fieldName) ||
                "DocNumParamNull".equalsIgnoreCase(fieldName) ||
                "TaxPeriodDataType".equalsIgnoreCase(fieldName)
                ) {
            type = 1;
        }
        return type;
    }

    @Override
    public void setLongValue(String fieldName, Long value) {
        // Each long field has its own branch. Any other name, including the string fields, goes to
        // the superclass.
        if ("DocDateParamNull".equalsIgnoreCase(fieldName))
            this.setDocDateParamNull(value);
        else if ("DocNumParamNull".equalsIgnoreCase(fieldName))
            this.setDocNumParamNull(value);
        else if ("TaxPeriodDataType".equalsIgnoreCase(fieldName))
            this.setTaxPeriodDataType(value);
        else
            super.setLongValue(fieldName, value);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        if ("PayGrndComment".equalsIgnoreCase(fieldName))
            this.setPayGrndComment(value);
        else if ("PayGrndParam".equalsIgnoreCase(fieldName))
            this.setPayGrndParam(value);
        else
            super.setStringValue(fieldName, value);
    }

    public long getDocDateParamNull() {
        return docDateParamNull;
    }

    public long getDocNumParamNull() {
        return docNumParamNull;
    }

    public String getPayGrndComment() {
        return payGrndComment;
    }

    public String getPayGrndParam() {
        return payGrndParam;
    }

    public long getTaxPeriodDataType() {
        return taxPeriodDataType;
    }

    public void setDocDateParamNull(long docDateParamNull) {
        this.docDateParamNull = docDateParamNull;
    }

    public void setDocDateParamNullText(String docDateParamNull) {
        // The argument must be non-null. An empty string keeps the current value, and other text
        // goes to Long.parseLong, so "12" stores 12 and "1a" throws NumberFormatException.
        if (!docDateParamNull.equals("")) {
            this.docDateParamNull = Long.parseLong(docDateParamNull);
        }
    }

    public void setDocNumParamNull(long docNumParamNull) {
        this.docNumParamNull = docNumParamNull;
    }

    public void setDocNumParamNullText(String docNumParamNullText) {
        // Follows the same rule as setDocDateParamNullText: empty text keeps the old value, and
        // "-3" stores -3.
        if (!docNumParamNullText.equals("")) {
            docNumParamNull = Long.parseLong(docNumParamNullText);
        }
    }

    public void setPayGrndComment(String payGrndComment) {
        this.payGrndComment = payGrndComment;
    }

    public void setPayGrndParam(String payGrndParam) {
        this.payGrndParam = payGrndParam;
    }

    public void setTaxPeriodDataType(long taxPeriodDataType) {
        this.taxPeriodDataType = taxPeriodDataType;
    }

    public void setTaxPeriodDataTypeText(String taxPeriodDataTypeText) {
        // Empty text keeps the previous value. Long.parseLong does not trim, so " 5" throws
        // NumberFormatException.
        if (!taxPeriodDataTypeText.equals("")) {
            taxPeriodDataType = Long.parseLong(taxPeriodDataTypeText);
        }
    }
}
