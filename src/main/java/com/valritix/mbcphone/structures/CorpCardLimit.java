/*
 * Holds one card limit entirely in base-class meta fields named Name, Amount, TypeId, Message and
 * RestAmount, so the Parcel constructor needs only super(in). Reads fall back to "" or 0 when a
 * field is absent. equals and hashCode both compare the ContentValues that toDictionaryValues
 * builds.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class CorpCardLimit extends BaseDictionaryData {

    public CorpCardLimit() {
        super();
        bindType("CorpCardLimit");

        // Amount and RestAmount are seeded as doubles and the others as strings, matching how
        // toDictionaryValues reads each one back.
        setFieldValue("Name", "");
        setFieldValue("Amount", 0.0);
        setFieldValue("TypeId", "");
        setFieldValue("Message", "");
        setFieldValue("RestAmount", 0.0);
    }

    public static final Parcelable.Creator<CorpCardLimit> CREATOR = new Parcelable.Creator<CorpCardLimit>() {

    	@Override
    	public CorpCardLimit createFromParcel(Parcel source) {
    		return new CorpCardLimit(source);
    	}

    	@Override
    	public CorpCardLimit[] newArray(int size) {
    		return new CorpCardLimit[size];
    	}
    };
    
    private CorpCardLimit(Parcel in) {
	    super(in);
	}
    
    @Override
    public ContentValues toDictionaryValues() {
   		  super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", getStringValue("Name"));
        values.put("Amount", getDouble("Amount"));
        values.put("TypeId", getStringValue("TypeId"));
        values.put("Message", getStringValue("Message"));
        values.put("RestAmount", getDouble("RestAmount"));
        return values;
  	}

    @Override
    public String getStringValue(String fieldName) {
        BaseAbstractField result = getMetaField(fieldName);
        if (result != null) {
            return result.getStringValue("");
        } else {
            return "";
        }
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Every name goes straight to the base setFieldValue, with no check against the five
        // seeded names.
        super.setFieldValue(fieldName, value);
    }

    /**
     * Возвращает значение заданного данного как вещественное, ноль если поле не установлено
     *
     * @param fieldName имя поля
     * @return значение данного как вещественное, ноль допустимое значение
     */
    public double getDouble(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            // A missing field and a stored 0.0 both return 0, so callers cannot tell them apart.
            return field.getDoubleValue(0.0).doubleValue();
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two limits are equal when their ContentValues match, which includes any base entries
        // that remain after ID is removed. hashCode hashes the same map, so the two stay
        // consistent.
        return o != null && o instanceof CorpCardLimit &&
                this.toDictionaryValues().equals(((CorpCardLimit) o).toDictionaryValues());
    }

    @Override
    public int hashCode() {
        return toDictionaryValues().hashCode();
    }
}
