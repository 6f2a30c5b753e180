/*
 * Customer record holding identity, registration, location and license strings, branch and address
 * lists, and feature settings. toContentValues turns it into storage columns, and it round-trips
 * through a Parcel. Only the strings and the settings text travel in the parcel. Branches and
 * addresses do not, so on an unparceled instance both lists are null. Feature settings are carried
 * as their string form and rebuilt with FeatureSettings.load.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Customer extends BaseStructure {

	public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
		public Customer createFromParcel(Parcel in) {
			return new Customer(in);
		}

		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};

	private String propertyType;
	private String nameFull;
	private String nameShort;
	private String nameShortInt;
	private String inn;
	private String bankRecordId;
	private String ogrn;
	private String country;
	private String stateProvince;
	private String locality;
	private String code;

	private List<Branch> branches;

	private String licenseInfo;
	private String licensePay;
	private String sbpId;
	private List<CustomerAddress> addresses;

	private String kpp;

	public Customer() {
		// Defaults to id 0 and an empty name.
		this(0, "");
	}

	public Customer(int Id, String Name) {
		// nameFull and kpp are not set here, so they start as null while the other strings start
		// empty.
		super(Id, Name, 0l, 0l);
		propertyType = "";
		nameShort = "";
		nameShortInt = "";
		inn = "";
		bankRecordId = "";
		ogrn = "";
		country = "";
		stateProvince = "";
		locality = "";
		code = "";

		branches = new ArrayList<Branch>();
		licenseInfo = "";
		licensePay = "";
        sbpId = "";

		addresses = new ArrayList<CustomerAddress>();
		this.serviceSettings = new FeatureSettings();
		bindType( "Customers" );
	}

	private Customer(Parcel in) {
		// Reads must follow writeToParcel exactly: base data, then propertyType, nameFull,
		// nameShort, nameShortInt, inn, kpp, bankRecordId, ogrn, country, stateProvince, locality,
		// code, licenseInfo, licensePay, sbpId and last the settings text.
		super(in);
		propertyType = in.readString();
		nameFull = in.readString();
		nameShort = in.readString();
		nameShortInt = in.readString();

		inn = in.readString();
		kpp = in.readString();
		bankRecordId = in.readString();
		ogrn = in.readString();
		country = in.readString();
		stateProvince = in.readString();
		locality = in.readString();
		code = in.readString();

		licenseInfo = in.readString();
		licensePay = in.readString();

        sbpId = in.readString();

		// A fresh FeatureSettings is loaded from the text that writeToParcel produced with
		// serviceSettings.toString().
		serviceSettings = new FeatureSettings();
		serviceSettings.load( in.readString() );
	}

	public void addBranch( Branch branch ) {
		// No null or duplicate check is made. On an instance built from a Parcel the list is null.
		branches.add( branch );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getBankRecordId() {
		return bankRecordId;
	}

	public List<Branch> getBranches() {
		return branches;
	}

	public ContentValues toContentValues() {
		// The base call fills the shared values field, which this method then edits. ID and both
		// timestamps are removed if the base put them in, and the customer columns are added.
		super.toContentValues();
		values.remove( "ID" );
		values.put( "PropertyType", this.propertyType);
		values.put( "NameFull", this.nameFull);
		values.put( "NameShort", this.nameShort);
		values.put( "NameShortInt", this.nameShortInt );
		values.put( "INN", this.inn);
		values.put( "KPP", this.kpp );
		values.put( "BankRecordId", this.bankRecordId);
		values.put( "OGRN", this.ogrn);
		values.put( "Country", this.country);
		values.put( "StateProvince", this.stateProvince);
		values.put( "Locality",this.locality);
		values.put( "Code", this.code);

		values.remove( "DateTimeCreate" );
		values.remove( "DateTimeLastUpdate" );
		
		values.put("LicenseInfo", licenseInfo);
		values.put("LicensePay", licensePay);
        values.put("SBPId", sbpId );
		// Settings are stored as their string form, the same text the Parcel constructor passes to
		// load.
		values.put("ServiceSettings", this.serviceSettings.toString() );

		return values;
	}


	public CustomerAddress findAddress(String addressCode) {
	    // Returns the first address whose code equals addressCode. It returns null when the list
	    // is null, is empty, or has no match. A null addressCode with a non-empty list throws
	    // NullPointerException.
	    if(addresses != null && !addresses.isEmpty()) {
			for (CustomerAddress address : addresses) {
				if (addressCode.equals(address.getCode())) {
					return address;
				}
			}
		}
		return null;
	}

	public String getInn() {
		return inn;
	}

	public String getKpp() {
		return kpp;
	}

    public String getLicenseInfo() {
        return licenseInfo;
    }

    public String getLicensePay() {
        return licensePay;
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getNameShortInt() {
		return nameShortInt;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public String getSbpId() {
        return this.sbpId;
    }


	private FeatureSettings serviceSettings;

	public FeatureSettings getServiceSettings() {
		return serviceSettings;
	}

	public boolean isLicensePaid() {
		// Only the exact string "1" counts as paid, so null, "" and "0" all give false.
		return licensePay != null && licensePay.equals("1");
	}

	public void setAddresses(List<CustomerAddress> addresses) {
		this.addresses = addresses;
	}

	public void setBankRecordId(String bankRecordId) {
		this.bankRecordId = bankRecordId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String countryCode) {
		this.country = countryCode;

	}

	public void setInn(String INN) {
		this.inn = INN;
	}

	public void setKpp(String kpp) {
		this.kpp = kpp;
	}

    public void setLicenseInfo(String licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setLicensePay(String licensePay) {
        this.licensePay = licensePay;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setNameFull(String nameFull) {
		this.nameFull = nameFull;
	}

	public void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}

	public void setNameShortInt(String nameShortInt) {
		this.nameShortInt = nameShortInt;
	}

	public void setOgrn(String OGRN) {
		this.ogrn = OGRN;
	}

	public void setPropertyType(String propType) {
		this.propertyType = propType;

	}

	public void setSbpId(String sbpId) {
        this.sbpId = sbpId;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;

	}

	@Override
	public String toString() {
		// Shows the short name, with null shown as an empty string.
		return this.nameShort == null ? "" : this.nameShort;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes must stay in step with the Parcel constructor. kpp comes right after inn in both,
		// and the settings text comes last.
		super.writeToParcel(dest, flags);
		dest.writeString(propertyType);
		dest.writeString(nameFull);
		dest.writeString(nameShort);
		dest.writeString(nameShortInt);
		dest.writeString(inn);
		dest.writeString(kpp);
		dest.writeString(bankRecordId);
		dest.writeString(ogrn);
		dest.writeString(country);
		dest.writeString(stateProvince);
		dest.writeString(locality);
		dest.writeString(code);

		dest.writeString(licenseInfo);
		dest.writeString(licensePay);
        dest.writeString(sbpId);

		// serviceSettings must not be null here; both constructors create it.
		dest.writeString(serviceSettings.toString());
	}

	/** A legal entity has a ten-digit INN; an individual entrepreneur's has twelve. */
	public boolean isJuridical() {
		// Whitespace is trimmed first, so " 1234567890 " gives true. Only the length is checked,
		// and a null inn gives false.
		return inn != null && inn.trim().length() == 10;
	}
}
