package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * Bank dictionary entry. Fields are set by column name through setStringValue and setLongValue.
 */
public class BankRu extends BaseDictionaryData {

	private String address;
	private String bic;
	private String bankStatusDescription;
	private String bankStatusMark;
	private String corrAccount;
	private long externalUer = 0;
	private long internalUer = 0;
	private String license;
	private String name;
	private String gluedName;
	private String phone;
	private String place;
	private String placeType;
	private String rkcbik;
	private long region = 0;
	private String type;
	private long uer = 0;
	private String zip;
	
	
	@Override
	public int getFieldType(String name) {
		// Returns 3 for every name, including the numeric UER and Region fields. This replaces the
		// base class codes for ID and the timestamps.
		return 3;
	}


	@Override
	public void setLongValue(String name, Long value) {
		// Names are matched case-sensitively here, unlike the base class. Unknown names are
		// ignored, and the base setLongValue is not called, so the timestamp names are dropped.
		// For a matched name, value must not be null because it is unboxed to long.
		switch (name) {
		case "InternalUER":
			setInternalUer(value);
			break;
		case "ExternalUER":
			setExternalUer(value);
			break;
		case "Region":
			setRegion(value);
			break;
		case "UER":
			setUer(value);
			break;
		default:
			break;
		}
	}




	@Override
	public void setStringValue(String name, String value) {
		// Matched case-sensitively. Unknown names are ignored, and BankRecordID does not reach the
		// base setStringValue.
		switch (name) {
		case "Address":
			setAddress(value);
			break;
		case "BIC":
			setBic(value);
			break;
		case "BankStatusDescription":
			setBankStatusDescription(value);
			break;
		case "BankStatusMark":
			setBankStatusMark(value);
			break;
		case "CorrAccount":
			setCorrAccount(value);
			break;
		case "License":
			setLicense(value);
			break;
		case "Name":
			setName(value);
			break;
		case "GluedName":
			setGluedName(value);
			break;
		case "Phone":
			setPhone(value);
			break;
		case "Place":
			setPlace(value);
			break;
		case "PlaceType":
			setPlaceType(value);
			break;
		case "RKCBIK":
			setRkcbik(value);
			break;
		case "Type":
			setType(value);
			break;
		case "ZIP":
			setZip(value);
			break;
		default:
			break;
		}
	}


	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}


	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}


	/**
	 * @return the bic
	 */
	public String getBic() {
		return bic;
	}


	/**
	 * @param bic the bic to set
	 */
	public void setBic(String bic) {
		this.bic = bic;
	}
	
	/**
	 * Does not call super.toContentValues(), so only these bank columns are added by this method.
	 */
	public ContentValues buildContentValues() {
		values.put("Address", getAddress());
		values.put("BIC", getBic());
		values.put("BankStatusDescription", getBankStatusDescription());
		values.put("BankStatusMark", getBankStatusMark());
		values.put("CorrAccount", getCorrAccount());
		values.put("ExternalUER", getExternalUer());
		values.put("InternalUER", getInternalUer());
		values.put("License", getLicense());
		values.put("Name", getName());
		values.put("GluedName", getGluedName());
		values.put("Phone", getPhone());
		values.put("Place", getPlace());
		values.put("PlaceType", getPlaceType());
		values.put("RKCBIK", getRkcbik());
		values.put("Region", getRegion());
		values.put("Type", getType());
		values.put("UER", getUer());
		values.put("ZIP", getZip());
		
		return values;
	}


	/**
	 * @return the bankStatusDescription
	 */
	public String getBankStatusDescription() {
		return bankStatusDescription;
	}


	/**
	 * @param bankStatusDescription the bankStatusDescription to set
	 */
	public void setBankStatusDescription(String bankStatusDescription) {
		this.bankStatusDescription = bankStatusDescription;
	}


	/**
	 * @return the bankStatusMark
	 */
	public String getBankStatusMark() {
		return bankStatusMark;
	}


	/**
	 * @param bankStatusMark the bankStatusMark to set
	 */
	public void setBankStatusMark(String bankStatusMark) {
		this.bankStatusMark = bankStatusMark;
	}


	/**
	 * @return the corrAccount
	 */
	public String getCorrAccount() {
		return corrAccount;
	}


	/**
	 * @param corrAccount the corrAccount to set
	 */
	public void setCorrAccount(String corrAccount) {
		this.corrAccount = corrAccount;
	}


	/**
	 * @return the externalUer
	 */
	public long getExternalUer() {
		return externalUer;
	}


	/**
	 * @param externalUer the externalUer to set
	 */
	public void setExternalUer(long externalUer) {
		this.externalUer = externalUer;
	}


	/**
	 * @return the internalUer
	 */
	public long getInternalUer() {
		return internalUer;
	}


	/**
	 * @param internalUer the internalUer to set
	 */
	public void setInternalUer(long internalUer) {
		this.internalUer = internalUer;
	}


	/**
	 * @return the license
	 */
	public String getLicense() {
		return license;
	}


	/**
	 * @param license the license to set
	 */
	public void setLicense(String license) {
		this.license = license;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the gluedName
	 */
	public String getGluedName() {
		return gluedName;
	}


	/**
	 * @param gluedName the gluedName to set
	 */
	public void setGluedName(String gluedName) {
		this.gluedName = gluedName;
	}


	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}


	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}


	/**
	 * @return the place
	 */
	public String getPlace() {
		return place;
	}


	/**
	 * @param place the place to set
	 */
	public void setPlace(String place) {
		this.place = place;
	}


	/**
	 * @return the placeType
	 */
	public String getPlaceType() {
		return placeType;
	}


	/**
	 * @param placeType the placeType to set
	 */
	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}


	/**
	 * @return the rkcbik
	 */
	public String getRkcbik() {
		return rkcbik;
	}


	/**
	 * @param rkcbik the rkcbik to set
	 */
	public void setRkcbik(String rkcbik) {
		this.rkcbik = rkcbik;
	}


	/**
	 * @return the region
	 */
	public long getRegion() {
		return region;
	}


	/**
	 * @param region the region to set
	 */
	public void setRegion(long region) {
		this.region = region;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}


	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}


	/**
	 * @return the uer
	 */
	public long getUer() {
		return uer;
	}


	/**
	 * @param uer the uer to set
	 */
	public void setUer(long uer) {
		this.uer = uer;
	}


	/**
	 * @return the zip
	 */
	public String getZip() {
		return zip;
	}


	/**
	 * @param zip the zip to set
	 */
	public void setZip(String zip) {
		this.zip = zip;
	}


	/**
	 * Overrides the base version, so BankRecordID is not added for banks.
	 */
	@Override
	public ContentValues toDictionaryValues() {
		return buildContentValues();
	}


	/**
	 * Field names are matched case-insensitively, but the map keys always use the spelling shown.
	 * Repeated fields overwrite the same key.
	 */
	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> fields) {
		HashMap<String, String> bankFieldDictFieldMap = new HashMap<String, String>();
		
		for (DictionaryField field : fields) {
			if (field.getFieldName().equalsIgnoreCase("BIC")) {
				bankFieldDictFieldMap.put("BIC", this.getBic());
			}  else if (field.getFieldName().equalsIgnoreCase("Name")) {
				bankFieldDictFieldMap.put("Name", this.getName());
			} else if (field.getFieldName().equalsIgnoreCase("GluedName")) {
				bankFieldDictFieldMap.put("GluedName", this.getGluedName());
			}
		}
		
		// Returns null rather than an empty map when nothing matched, as the base class default
		// does.
		if (bankFieldDictFieldMap.size() > 0) {
			return bankFieldDictFieldMap;
		} else {
			return null;
		}
	}
	
	

}
