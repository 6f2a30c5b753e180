/*
 * Dictionary entry made of a code and a description, kept in plain fields rather than in the base
 * meta fields. The fields are set through setStringValue or the setters, parcelled after the base
 * state, and stored as Code, Description and a lower-cased Description_SR. Four base columns are
 * dropped when storing.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class IncomeType extends BaseDictionaryData {

    public static final Parcelable.Creator<IncomeType> CREATOR = new Parcelable.Creator<IncomeType>() {
        public IncomeType createFromParcel(Parcel parcel) {
            return new IncomeType(parcel);
        }

        public IncomeType[] newArray(int size) {
            return new IncomeType[size];
        }
    };

    private String code;
    private String description6;

    public IncomeType() {
        code = "";
        description6 = "";
    }

    /**
     * The read order must match writeToParcel: base state first, then code, then description6.
     */
    private IncomeType(Parcel parcel) {
        super(parcel);
        code = parcel.readString();
        description6 = parcel.readString();
    }



    @Override
    public ContentValues toDictionaryValues() {
        // After the base class fills values, ID, Version, DateTimeCreate and BankRecordID are
        // removed from the stored row.
        super.toDictionaryValues();
        values.remove("ID");
        values.remove("Version");
        values.remove("DateTimeCreate");
        values.remove("BankRecordID");

        values.put("Code", code);
        values.put("Description", description6);
        // Lower-cases using the default locale; description6 must not be null here, or toLowerCase
        // throws.
        values.put("Description_SR", description6.toLowerCase());

        return values;
    }

    @Override
    public void setStringValue(String fieldName, String fieldValue) {
        // "Code" and "Description" go to this class's own fields; any other name is handed to the
        // base class.
        switch (fieldName) {
            case "Code":
                code = fieldValue;
                break;
            case "Description":
                description6 = fieldValue;
                break;

            default:
                super.setStringValue(fieldName, fieldValue);

        }
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description6;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription6(String description6) {
        this.description6 = description6;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
        dest.writeString(description6);
    }
}
