/*
 * Describes a reason for a corporate card service request. It has a text name and two flags: one
 * marks the "other" reason and one marks a reason for changing the holder. In a Parcel each flag
 * is a byte, in ContentValues a Boolean, and through setIntValue an int that counts as true only
 * when it is 1. buildFieldMap offers only Name for lookup and comparison.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class CorpCardServiceReason extends BaseDictionaryData {


    /** Текстовое описание причины
     *
     */
	private String name = "";
    /**
     * Признак - другая причина
     */
    private boolean isOtherReason = false;
    /**
     * Признак - причина для смены держателя
     */
    private boolean isChangeHolderNameReason = false;
	
	// описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<CorpCardServiceReason> CREATOR = new Parcelable.Creator<CorpCardServiceReason>() {

    	@Override
    	public CorpCardServiceReason createFromParcel(Parcel source) {
    		return new CorpCardServiceReason(source);
    	}

    	@Override
    	public CorpCardServiceReason[] newArray(int size) {
    		return new CorpCardServiceReason[size];
    	}
    };

    /**
     * реализуем метод writeToParcel. Записываем в Parcel-объект значения переменных
     * класса, которые были получены по результатам работы самого класса
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeString(name);
    	dest.writeByte((byte) (isOtherReason ? 1 : 0));
        // Two flag bytes follow name in a fixed order, isOtherReason then
        // isChangeHolderNameReason, and the Parcel constructor reads them back in that same order.
        dest.writeByte((byte) (isChangeHolderNameReason ? 1 : 0));
    }
	
    /**
     * Only name is reset here; both flags keep their false initializers.
     */
    public CorpCardServiceReason() {
    	name = "";
	}
	
	private CorpCardServiceReason(Parcel in) {
		super(in);
		name = in.readString();
		isOtherReason = in.readByte() == 1;
		isChangeHolderNameReason = in.readByte() == 1;

    }

	@Override
  	public ContentValues toDictionaryValues() {
   		super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", name);
        // The flags go in as Booleans under IsOtherReason and IsChangeHolderNameReason, the same
        // names that getFieldType and setIntValue recognise.
        values.put("IsOtherReason", isOtherReason);
        values.put("IsChangeHolderNameReason", isChangeHolderNameReason);
        return values;
  	}

	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
		/**
		 * Имя поля, по которому будет идти поиск/сравнение данных.
		 */
		String fieldName;
		/**
		 * Значение поля, по которому будет идти поиск/сравнение данных.
		 */
		String fieldValue;
		HashMap<String, String> dictionaryFieldMap = new HashMap<String, String>();

		for (DictionaryField dictionaryField : dictionaryFields) {
			// Name, in any case, is the only field matched, so the map is either {"Name"=name} or
			// null.
			if (dictionaryField.getFieldName().equalsIgnoreCase("Name")) {
				fieldValue = name;
				fieldName = "Name";
			} else {
				fieldValue = null;
				fieldName = null;
			}
			if (fieldName != null) {
				dictionaryFieldMap.put(fieldName, fieldValue);
			}
		}
		return (dictionaryFieldMap.size() <= 0 ? null : dictionaryFieldMap);
	}

	@Override
	public int getFieldType(String fieldName) {
        int fieldType;
        // Both flag names, compared ignoring case, report field type 1; every other name gets the
        // base class's answer.
        if ("IsOtherReason".equalsIgnoreCase(fieldName) ||
                "IsChangeHolderNameReason".equalsIgnoreCase(fieldName)) {
            fieldType = 1;
        } else {
            fieldType = super.getFieldType(fieldName);
        }
        return fieldType;
    }

	@Override
	public void setIntValue(String fieldName, Integer value) {
		if ("IsOtherReason".equalsIgnoreCase(fieldName)) {
            // Each flag is true only for a non-null 1. For example, setIntValue("isotherreason",
            // 0) clears it, and a null value also clears it without being unboxed.
            isOtherReason = value != null && value == 1;
        } else if ("IsChangeHolderNameReason".equalsIgnoreCase(fieldName)) {
            isChangeHolderNameReason = value != null && value == 1;
        } else {
            super.setIntValue(fieldName, value);
        }
	}
	
	@Override
	public void setStringValue(String fieldName, String value) {
		// Version goes to setVersion. Neither flag name is caught here, so both fall to the base
		// class; the flags change through setIntValue or their own setters.
		if ("Name".equalsIgnoreCase(fieldName)) {
			name = value;
		} else if ("Version".equalsIgnoreCase(fieldName)) {
			setVersion(value);
		} else {
			super.setStringValue(fieldName, value);
		}
	}

	public void setChangeHolderNameReason(boolean changeHolderNameReason) {
		this.isChangeHolderNameReason = changeHolderNameReason;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setOtherReason(boolean otherReason) {
		this.isOtherReason = otherReason;
	}
}
