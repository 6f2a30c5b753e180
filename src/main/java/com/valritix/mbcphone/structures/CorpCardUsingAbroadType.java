/*
 * Holds one dictionary entry made of a name and a selectivity flag, on top of the shared fields of
 * BaseDictionaryData. The entry is filled by field name through setStringValue and setIntValue, is
 * turned back into ContentValues for storage by toDictionaryValues, and is passed between
 * components as a Parcelable. The base class writes its own part of the parcel first, and this
 * class appends its part after it.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class CorpCardUsingAbroadType extends BaseDictionaryData {
	
	public static final Parcelable.Creator<CorpCardUsingAbroadType> CREATOR = new Parcelable.Creator<CorpCardUsingAbroadType>() {

		@Override
		public CorpCardUsingAbroadType createFromParcel(Parcel source) {
			return new CorpCardUsingAbroadType(source);
		}

		@Override
		public CorpCardUsingAbroadType[] newArray(int size) {
			return new CorpCardUsingAbroadType[size];
		}

	};
	
	private String name = "";
	private boolean selectively = false;
	
	public CorpCardUsingAbroadType() {
		super();
	}

	private CorpCardUsingAbroadType(Parcel source) {
		super(source);
		name = source.readString();
		// The flag is one byte in the parcel: 1 reads as true, and any other byte reads as false.
		selectively = (source.readByte() == 1);
	}

	@Override
	public ContentValues toDictionaryValues() {
		super.toDictionaryValues();
		// super.toDictionaryValues() fills the shared values object first, so these removals only
		// work when they come after that call.
		values.remove("ID");                // имени поля в CorpCardUsingAbroadType - нет
		values.remove("BankRecordID");      // имени поля в CorpCardUsingAbroadType - нет

		values.put("Name", name);
		values.put("IsSelectively", selectively);

		return values;
	}

	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
		HashMap<String, String> result = new HashMap<String, String>();
		for(DictionaryField dictionaryField : dictionaryFields) {
			// Only Name is matched, ignoring case. If the list has no Name entry, the method
			// returns null rather than an empty map.
			if (dictionaryField.getFieldName().equalsIgnoreCase("Name")) {
				result.put("Name", name);
			}
		}
		if (result.size() <= 0) {
			result = null;
		}
		return result;
	}

	@Override
	public int getFieldType(String fieldName) {
		// IsSelectively is reported as type 1 so that it is delivered through setIntValue. Every
		// other name is answered by the base class.
		if ("IsSelectively".equalsIgnoreCase(fieldName))
			return 1;
		else
			return super.getFieldType(fieldName);
	}

	@Override
	public void setIntValue(String fieldName, Integer value) {
		if ("IsSelectively".equalsIgnoreCase(fieldName)) {
			// Null and every integer other than 1 clear the flag. For example, 0 gives false and 2
			// also gives false.
			selectively = (value != null && value == 1);
		} else {
			super.setIntValue(fieldName, value);
		}
	}

	@Override
	public void setStringValue(String fieldName, String value) {
		if("Name".equalsIgnoreCase(fieldName)) {
			this.name = value;
		} else if ("Version".equalsIgnoreCase(fieldName)) {
			// Version is sent to setVersion here, before the base class sees the name.
			setVersion(value);
		} else {
			super.setStringValue(fieldName, value);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelectively(boolean selectively) {
		this.selectively = selectively;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields come first, then name and the flag byte, in the order the Parcel
		// constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeByte(selectively ? (byte)1 : (byte)0);
	}

}
