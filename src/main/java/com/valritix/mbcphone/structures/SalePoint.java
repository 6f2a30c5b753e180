/*
 * Models a sale point dictionary entry: a registration date plus strings for the name, merchant
 * category, customer, location and phone. Data arrives field by field through setStringValue and
 * setLongValue and is flattened into ContentValues by toDictionaryValues after some inherited keys
 * are dropped. buildFieldMap reduces it to a display map of name, bank record id and address. The
 * parcel constructor and writeToParcel carry it between components and must list the fields in the
 * same order.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Торговые точки
 */

public class SalePoint extends BaseDictionaryData {
    /**
     * 0 when unset; setLongValue also maps a null value to 0.
     */
    private long registrationDate;

    private String name;         // Name
    private String customName;   // CustomName
    private String mccCode;      // MccCode
    private String mccName;      // MccName
    private String customerId;   // CustomerId
    private String sbpCustomerId;   // SbpCustomerId
    private String customerName; // CustomerName
    private String country;      // Country
    private String postCode;     // PostCode
    private String registrationDivisionCode; // RegistrationDivisionCode
    private String city;         // City
    private String address;      // Address
    private String phone;        // Phone

    /**
     * Every string starts as "" rather than null, so toDictionaryValues and buildFieldMap see
     * empty strings for fields that were never set.
     */
    public SalePoint() {
        registrationDate = 0;

        name = "";
        customName = "";
        mccCode = "";
        mccName = "";
        customerId = "";
        sbpCustomerId = "";
        customerName = "";
        country = "";
        postCode = "";
        registrationDivisionCode = "";
        city = "";
        address = "";
        phone = "";
    }

    /**
     * Reads the base state first, then registrationDate and the thirteen strings in exactly the
     * order writeToParcel writes them.
     */
    private SalePoint(Parcel in) {
        super(in);
        registrationDate = in.readLong();

        name = in.readString();
        customName = in.readString();
        mccCode = in.readString();
        mccName = in.readString();
        customerId = in.readString();
        sbpCustomerId = in.readString();
        customerName = in.readString();
        country = in.readString();
        postCode = in.readString();
        registrationDivisionCode = in.readString();
        city = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // These removals must follow the super call that fills values; inherited keys other than
        // these four stay in the returned values beside the sale point columns.
        values.remove("ID");
        values.remove("DateTimeCreate");
        values.remove("DateTimeLastUpdate");
        values.remove("Version");

        // Column names match the ones setStringValue and setLongValue accept, so a row written
        // here can be read back field by field.
        values.put("RegistrationDate", registrationDate);
        values.put("Name", name);
        values.put("CustomName", customName);
        values.put("MccCode", mccCode);
        values.put("MccName", mccName);
        values.put("CustomerId", customerId);
        values.put("SbpCustomerId", sbpCustomerId);
        values.put("CustomerName", customerName);
        values.put("Country", country);
        values.put("PostCode", postCode);
        values.put("RegistrationDivisionCode", registrationDivisionCode);
        values.put("City", city);
        values.put("Address", address);
        values.put("Phone", phone);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField fieldMeta : dictionaryFields) {
            if (fieldMeta.getFieldName().equalsIgnoreCase("Name")) {
                // The custom name wins when set, so customName "Shop 1" with name "Store" gives
                // "Shop 1", while a null or empty customName gives "Store".
                map.put("Name", TextUtils.isEmpty(customName) ? name : customName);
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("BankRecordID")) {
                // bankRecordId is not declared in this class; it is read directly from the
                // inherited state.
                map.put("BankRecordID", bankRecordId);
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("Address")) {
                map.put("Address", address);
            }
        }
        // Null when no requested field is Name, BankRecordID or Address.
        return (map.size()>0 ? map : null);
    }

    @Override
    public void setLongValue(String fieldName, Long value) {
        // Only RegistrationDate is handled here, matched case-sensitively with equals.
        if ("RegistrationDate".equals(fieldName)) {
            // A null value stores 0 instead of being unboxed.
            registrationDate = value != null ? value : 0;
        } else {
            super.setLongValue(fieldName, value);
        }
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Exact, case-sensitive matching; a null fieldName makes the String switch throw
        // NullPointerException.
        switch (fieldName) {
            case "Name":
                name = value;
                break;
            case "CustomName":
                customName = value;
                break;
            case "MccCode":
                mccCode = value;
                break;
            case "MccName":
                mccName = value;
                break;
            case "CustomerId":
                customerId = value;
                break;
            case "SbpCustomerId":
                sbpCustomerId = value;
                break;
            case "CustomerName":
                customerName = value;
                break;
            case "Country":
                country = value;
                break;
            case "PostCode":
                postCode = value;
                break;
            case "RegistrationDivisionCode":
                registrationDivisionCode = value;
                break;
            case "City":
                city = value;
                break;
            case "Address":
                address = value;
                break;
            case "Phone":
                phone = value;
                break;
            default:
                // Any name not listed above, with any casing difference, goes to the base class.
                super.setStringValue(fieldName, value);
        }
    }

    public String getAddress() {
        return address;
    }

    public String getCustomName() {
        return customName;
    }

    public String getMccCode() {
        return mccCode;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public String getRegistrationDivisionCode() {
        return registrationDivisionCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setRegistrationDivisionCode(String registrationDivisionCode) {
        this.registrationDivisionCode = registrationDivisionCode;
    }

    public void setSbpCustomerId(String sbpCustomerId) {
        this.sbpCustomerId = sbpCustomerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: base state, the long registration date, then the
        // thirteen strings from name to phone.
        super.writeToParcel(dest, flags);
        dest.writeLong(registrationDate);
        dest.writeString(name);
        dest.writeString(customName);
        dest.writeString(mccCode);
        dest.writeString(mccName);
        dest.writeString(customerId);
        dest.writeString(sbpCustomerId);
        dest.writeString(customerName);
        dest.writeString(country);
        dest.writeString(postCode);
        dest.writeString(registrationDivisionCode);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(phone);
    }

    /**
     * Android uses this creator to rebuild instances from a parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<SalePoint> CREATOR = new Parcelable.Creator<SalePoint>() {
        public SalePoint createFromParcel(Parcel in) {
            return new SalePoint(in);
        }

        public SalePoint[] newArray(int size) {
            return new SalePoint[size];
        }
    };
}
