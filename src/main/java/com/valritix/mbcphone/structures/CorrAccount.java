/*
 * Holds a dictionary entry with a BIC, an account number and an integer default marker, on top of
 * BaseDictionaryData. Values arrive by field name through the setters, go out as ContentValues or
 * as a name-to-text map, and travel as a Parcelable after the base class's part of the parcel.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class CorrAccount extends BaseDictionaryData {

	public static final Parcelable.Creator<CorrAccount> CREATOR = new Parcelable.Creator<CorrAccount>() {

		@Override
		public CorrAccount createFromParcel(Parcel source) {
			return new CorrAccount(source);
		}

		@Override
		public CorrAccount[] newArray(int size) {
			return new CorrAccount[size];
		}

	};

	private String accountNumber = "";
	private String bic = "";
	/**
	 * 0xFFFFFFFF is the int -1, and it stays the value until IsDefault is set.
	 */
	private int isDefault = 0xFFFFFFFF;

	public CorrAccount() {
		super();
	}

	private CorrAccount(Parcel source) {
		super(source);
		// The BIC is read before the account number, which is the order writeToParcel writes them.
		// This is not the order the fields are declared in.
		bic = source.readString();
		accountNumber = source.readString();
		isDefault = source.readInt();
	}

	@Override
	public ContentValues toDictionaryValues() {
		super.toDictionaryValues();
		// Only ID is dropped from the base values. Any other keys the base class puts in are kept
		// next to BIC, AccountNumber and IsDefault.
		values.remove("ID");

		values.put("BIC", bic);
		values.put("AccountNumber", accountNumber);
		values.put("IsDefault", isDefault);

		return values;
	}

	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
		HashMap<String, String> result = new HashMap<String, String>();
		for(DictionaryField dictionaryField : dictionaryFields) {
			if (dictionaryField.getFieldName().equalsIgnoreCase("AccountNumber")) {
				result.put("AccountNumber", getAccountNumber());
			} else if (dictionaryField.getFieldName().equalsIgnoreCase("BIC")) {
				result.put("BIC", getBic());
			} else if (dictionaryField.getFieldName().equalsIgnoreCase("IsDefault")) {
				// IsDefault is put in as decimal text, so the initial value comes out as "-1".
				result.put("IsDefault", String.valueOf(getIsDefault()));
			}
		}
		// Null is returned when none of the requested fields matched.
		if (result.size() <= 0) {
			result = null;
		}
		return result;
	}

	@Override
	public void setIntValue(String fieldName, Integer value) {
		// Names are matched case-sensitively here, so "isdefault" goes to the base class. A null
		// value throws when it is unboxed into the int field.
		if (fieldName.equals("IsDefault"))
			isDefault = value;
		else
			super.setIntValue(fieldName, value);
	}

	@Override
	public void setStringValue(String fieldName, String value) {
		// Matching is case-sensitive, as in setIntValue. Names that do not match exactly fall
		// through to the base class.
		if(fieldName.equals("AccountNumber")) {
			this.accountNumber = value;
		} else if (fieldName.equals("BIC")) {
			this.bic = value;
		}
		else {
			super.setStringValue(fieldName, value);
		}
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getBic() {
		return bic;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setBic(String bic) {
		this.bic = bic;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This order must match the Parcel constructor: BIC, then account number, then the default
		// marker.
		dest.writeString(bic);
		dest.writeString(accountNumber);
		dest.writeInt(isDefault);
	}

}
