/*
 * Holds a salary account entry, an account number and a branch id, on top of the base dictionary
 * data. Both strings start empty and are set by exact name through setStringValue.
 * toDictionaryValues writes them as AccountNumber and BranchId after removing four inherited keys,
 * and the parcel carries them after the base state.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Зарплатный счет
 */

public class SalaryAccount extends BaseDictionaryData {
    private String accountNumber;
    private String branchId;

    public SalaryAccount() {
        // Both fields start as empty strings rather than null.
        accountNumber = "";
        branchId = "";
    }

    private SalaryAccount(Parcel in) {
        super(in);
        accountNumber = in.readString();
        branchId = in.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // The four removals follow the super call that fills values, so only the inherited keys
        // not listed here stay beside the two account columns.
        values.remove("ID");
        values.remove("Version");
        values.remove("DateTimeCreate");
        values.remove("BankRecordID");

        values.put("AccountNumber", accountNumber);
        values.put("BranchId", branchId);
        return values;
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // A String switch matches case-sensitively, unlike the equalsIgnoreCase checks in other
        // dictionary types, and throws NullPointerException if fieldName is null.
        switch (fieldName) {
            case "AccountNumber":
                accountNumber = value; break;
            case "BranchId":
                branchId = value; break;
            default:
                super.setStringValue(fieldName, value);
        }
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must match the Parcel constructor: base state, then accountNumber, then branchId.
        dest.writeString(accountNumber);
        dest.writeString(branchId);
    }

    public static final Parcelable.Creator<SalaryAccount> CREATOR = new Parcelable.Creator<SalaryAccount>() {
        public SalaryAccount createFromParcel(Parcel in) {
            return new SalaryAccount(in);
        }

        public SalaryAccount[] newArray(int size) {
            return new SalaryAccount[size];
        }
    };
}
