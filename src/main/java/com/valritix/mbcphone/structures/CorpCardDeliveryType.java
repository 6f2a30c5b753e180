/*
 * Describes one card delivery option as a name plus an address-required flag. The flag changes
 * form along each path: a byte in a Parcel, a Boolean in ContentValues, and an int coming into
 * setIntValue. Each path converts it separately. Only Name takes part in buildFieldMap.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class CorpCardDeliveryType extends BaseDictionaryData {

	/** Название типа доставки
	 *
	 */
	private String name = "";
    private boolean addressRequired = false;
	
	// описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<CorpCardDeliveryType> CREATOR = new Parcelable.Creator<CorpCardDeliveryType>() {

    	@Override
    	public CorpCardDeliveryType createFromParcel(Parcel source) {
    		return new CorpCardDeliveryType(source);
    	}

    	@Override
    	public CorpCardDeliveryType[] newArray(int size) {
    		return new CorpCardDeliveryType[size];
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
    	// The flag is written as one byte, 1 or 0, right after name, and the Parcel constructor
    	// reads it back with == 1 at that same position.
    	dest.writeByte((byte) (addressRequired ? 1 : 0));
    }
	
    public CorpCardDeliveryType() {
		addressRequired = false;
		name = "";
	}
	
	private CorpCardDeliveryType(Parcel in) {
		super(in);
		name = in.readString();
		addressRequired = in.readByte() == 1;

    }

	@Override
  	public ContentValues toDictionaryValues() {
   		super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", name);
        // Stored as a Boolean, not in the 1/0 integer form that setIntValue accepts.
        values.put("IsAddressRequired", addressRequired);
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
			// Only a field called Name, in any case, is matched, so the result is either
			// {"Name"=name} or null.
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
        if ("IsAddressRequired".equalsIgnoreCase(fieldName)) {
            // IsAddressRequired is reported as field type 1; every other name gets the base
            // class's answer.
            fieldType = 1;
        } else {
            fieldType = super.getFieldType(fieldName);
        }
        return fieldType;
    }

	@Override
	public void setIntValue(String fieldName, Integer value) {
		if ("IsAddressRequired".equalsIgnoreCase(fieldName)) {
            // Only exactly 1 sets the flag; null, 0 or 2 all give false. The null test comes
            // first, so a null value is never unboxed.
            addressRequired = value != null && value == 1;
        } else {
            super.setIntValue(fieldName, value);
        }
	}
	
	@Override
	public void setStringValue(String fieldName, String value) {
		// Version goes to setVersion. IsAddressRequired is not handled here, so it falls to the
		// base class; the flag itself changes only through setIntValue or setAddressRequired.
		if ("Name".equalsIgnoreCase(fieldName)) {
			name = value;
		} else if ("Version".equalsIgnoreCase(fieldName)) {
			setVersion(value);
		} else {
			super.setStringValue(fieldName, value);
		}
	}

	public void setAddressRequired(boolean addressRequired) {
		this.addressRequired = addressRequired;
	}

	public void setName(String name) {
		this.name = name;
	}
}
