/*
 * Base for dictionary records: adds a bank record id to BaseStructure and answers name-based value
 * requests for ID, DateTimeCreate, DateTimeLastUpdate and BankRecordID. Subclasses such as BankRu
 * override the name-based setters, getFieldType, toDictionaryValues and buildFieldMap with their
 * own columns, and toContentValues always delegates to toDictionaryValues so an override reaches
 * both. buildFilter builds the search filter for a dictionary table. Parceling writes the base
 * fields and then bankRecordId, and the Parcel constructor reads them in the same order.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.DictionaryCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Базовый класс для работы с данными в мета-справочниках.
 * 
 */
public class BaseDictionaryData extends BaseStructure {

	protected String bankRecordId = "";
	
	/**
	 * Конструктор по умолчанию.
	 */
	public BaseDictionaryData() {
		super();
	}

	/**
	 * Конструктор копирования.
	 * 
	 * @param original
	 *            исходный объект для копирования
	 */
	public BaseDictionaryData(BaseStructure original) {
		super(original);
	}
	
	/**
	 * Конструктор класса.
	 * @param in Parcel, содержащий информацию для восстановления экземпляра.
	 */
	public BaseDictionaryData(Parcel in) {
		super(in);
		// Must stay after super(in) to match writeToParcel, which writes bankRecordId after the
		// base fields.
		bankRecordId = in.readString();
	}

	
	public String getBankRecordId() {
		return bankRecordId;
	}
	
	
	
	public ContentValues toDictionaryValues() {
		// Adds BankRecordID to the map the base class fills; subclasses that override this method
		// decide for themselves whether to call it.
		super.toContentValues();
		values.put("BankRecordID", getBankRecordId());
		return values;
	}

	/** A dictionary record's columns, whichever of the two names its class fills (the database and the pickers ask this one). */
	@Override
	public ContentValues toContentValues() {
		return toDictionaryValues();
	}
	
	/**
	 * Позволяет переопределять для каждого справочника то, какие поля
	 * редактируемого документа попадают в критерий поиска по справочнику.
	 * @param dictFields
	 */
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictFields) {
		// Null means no document fields are mapped into the search criteria.
		return null;
	}
	
	public FilterStatement buildFilter(
			ClientProfile profile, 
			DictionaryCatalog dictionaryTable, 
			List<FilterStatement.Statement> statements) 
	{
		FilterStatement filter = new FilterStatement(dictionaryTable.getDictionaryName());
		// Level-three dictionaries are limited to the current user; a session user id of 42 adds
		// the statement User_ID with the single value "42".
		if (dictionaryTable.isLevelThree()) {
			ArrayList<String> values = new ArrayList<String>();
			values.add(Integer.toString(profile.getSession().getUserId()));
			filter.addStatement(new FilterStatement.Statement("User_ID", values));
		}
		
		// A null statement list is allowed and leaves only the User_ID statement, if any.
		if (statements != null) {
			filter.addStatements(statements);
		}
		return filter;
	}
	
	public int getIntValue(String name) {
		// Any name other than ID, in any letter case, gives 0.
		return "ID".equalsIgnoreCase(name) ? getId() : 0;
	}
	
	public Long getLongValue(String name) {
		
		if ("ID".equalsIgnoreCase(name)) {
			// Boxes the int id; names other than the three handled here give null.
			return new Long(getId());
		} else if ("DateTimeCreate".equalsIgnoreCase(name)) {
			return getDateTimeCreate();
		} else if ("DateTimeLastUpdate".equalsIgnoreCase(name)) {
			return getDateTimeLastUpdate();
		}
		
		return null;
	}
	
	public String getStringValue(String name) {
		return "BankRecordID".equalsIgnoreCase(name) ? getBankRecordId() : "";
	}
	
	public int getFieldType(String name) {
		
		// ID gives 1, the two timestamps give 5 and every other name gives 3; BankRu returns 3 for
		// every name.
		if ("ID".equalsIgnoreCase(name)) {
			return 1;
		} else if ("DateTimeCreate".equalsIgnoreCase(name) ||
				"DateTimeLastUpdate".equalsIgnoreCase(name)) 
		{
			return 5;
		} 
		
		return 3;
	}

	
	
	public void setBankRecordId(String bankRecordId) {
		this.bankRecordId = bankRecordId;
		// Also stores the id through setFieldValue so the meta field holds the same value.
		this.setFieldValue("BankRecordID", bankRecordId);
	}
	
	public void setIntValue(String name, Integer value) {
		if ("ID".equalsIgnoreCase(name)) {
			setId(value);
		}
	}

	public void setLongValue(String name, Long value) {
		if ("DateTimeCreate".equalsIgnoreCase(name)) {
			setDateTimeCreate(value);
		} else if ("DateTimeLastUpdate".equalsIgnoreCase(name)) {
			setDateTimeLastUpdate(value);
		}
	}
	
	
	public void setStringValue(String name, String value) {
		if ("BankRecordID".equalsIgnoreCase(name)) {
			setBankRecordId(value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Сохранение объекта в посылку для дальнейшей сериализации.
	 * 
	 * @param dest
	 *            Посылка с данными.
	 * @param flags
	 *            Дополнительные флаги сохранения.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(bankRecordId);
	}
	
	@Override
	public boolean setFieldValue(String name, Object value) {
		// A true result from the base class is returned at once; otherwise a name with no meta
		// field gives false.
		boolean resultFlag = super.setFieldValue(name, value);
		if (resultFlag) {
			return resultFlag;
		}
		
		BaseAbstractField metaFeld = getMetaField(name);
		if (metaFeld == null) {
			return false;
		}
		
		switch (name) {
		case "BankRecordID":
			// The string comes from the meta field found for name, not from the value argument; a
			// non-String value there throws ClassCastException.
			bankRecordId = (String)metaFeld.getValue();
			break;
		default:
			resultFlag = false;
			break;
		}
		
		return resultFlag;
	}
	public static final Parcelable.Creator<BaseDictionaryData> CREATOR = new Parcelable.Creator<BaseDictionaryData>() {
		@Override
		public BaseDictionaryData createFromParcel(Parcel source) {
			// Always builds a BaseDictionaryData, never a subclass, from the parcel.
			return new BaseDictionaryData(source);
		}

		@Override
		public BaseDictionaryData[] newArray(int size) {
			return new BaseDictionaryData[size];
		}
	};
		
	
}
