/*
 * Holds a country dictionary entry: a name and ISO alpha-2, alpha-3 and numeric codes, on top of
 * BaseDictionaryData. It is filled by field name through setStringValue, exported as ContentValues
 * without several base keys, shown through buildFieldMap, and parcelled after the base class's
 * fields.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class Country extends BaseDictionaryData {

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}

	};

	private String name = "";
	private String isoAlpha2Code = "";
	private String isoAlpha3Code = "";
	private String isoNumericCode = "";

	public Country() {
		super();
	}

	private Country(Parcel source) {
		super(source);
		name = source.readString();
		isoAlpha2Code = source.readString();
		isoAlpha3Code = source.readString();
		isoNumericCode = source.readString();
	}

	@Override
	public ContentValues toDictionaryValues() {
		super.toDictionaryValues();
		// ID, Version and both timestamp keys are removed, so those keys are not in the values
		// this method returns.
		values.remove("ID");
		values.remove("Version");
		values.remove("DateTimeCreate");
		values.remove("DateTimeLastUpdate");

		values.put("Name", name);
		values.put("ISOAlpha2Code", isoAlpha2Code);
		values.put("ISOAlpha3Code", isoAlpha3Code);
		values.put("ISONumericCode", isoNumericCode);

		return values;
	}

	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
		HashMap<String, String> result = new HashMap<String, String>();
		for(DictionaryField dictionaryField : dictionaryFields) {
			if(dictionaryField.getFieldName().equalsIgnoreCase("Name")) {
				result.put("Name", name);
			} else if (dictionaryField.getFieldName().equalsIgnoreCase("ISONumericCode")) {
				// The three codes are joined into one display value, numeric first: "643", "RU"
				// and "RUS" give "643 RU RUS". All three must be non-null, because String.concat
				// throws on a null argument.
				result.put("ISONumericCode", isoNumericCode.concat(" ").concat(isoAlpha2Code).concat(" ").concat(isoAlpha3Code));
			}
		}
		// The method returns null instead of an empty map when neither Name nor ISONumericCode was
		// requested.
		if (result.size() <= 0) {
			result = null;
		}
		return result;
	}

	@Override
	public void setStringValue(String fieldName, String value) {
		// Every name here is compared ignoring case. Names that are not matched go to the base
		// class's setStringValue.
		if ("Name".equalsIgnoreCase(fieldName)) {
			this.name = value;
		} else if ("ISOAlpha2Code".equalsIgnoreCase(fieldName)) {
			this.isoAlpha2Code = value;
		} else if ("ISOAlpha3Code".equalsIgnoreCase(fieldName)) {
			this.isoAlpha3Code = value;
		} else if ("ISONumericCode".equalsIgnoreCase(fieldName)) {
			this.isoNumericCode = value;
		} else if ("Version".equalsIgnoreCase(fieldName)) {
			setVersion(value);
		} else {
			super.setStringValue(fieldName, value);
		}
	}

	public void setIsoAlpha2Code(String isoAlpha2Code) {
		this.isoAlpha2Code = isoAlpha2Code;
	}

	public void setIsoAlpha3Code(String isoAlpha3Code) {
		this.isoAlpha3Code = isoAlpha3Code;
	}

	public void setIsoNumericCode(String isoNumericCode) {
		this.isoNumericCode = isoNumericCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The order is name, alpha-2, alpha-3, numeric, which is the same order the Parcel
		// constructor reads them.
		dest.writeString(name);
		dest.writeString(isoAlpha2Code);
		dest.writeString(isoAlpha3Code);
		dest.writeString(isoNumericCode);
	}

}
