/*
 * Customer address with a name, an address code and a comment, carried through a Parcel on top of
 * the base structure data. The Parcel constructor reads the three strings in the same order
 * writeToParcel writes them, so the two must change together. Customer.findAddress matches against
 * getCode.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerAddress extends BaseStructure {

    public static final Parcelable.Creator<CustomerAddress> CREATOR = new Parcelable.Creator<CustomerAddress>() {

        public CustomerAddress createFromParcel(Parcel in) {
            return new CustomerAddress(in);
        }

        public CustomerAddress[] newArray(int size) {
            return new CustomerAddress[size];
        }
    };

    private String name;
    private String code; // код адреса
    private String comment4;

    public CustomerAddress() {
        // Fields start empty on this path. On the Parcel path they take whatever was written,
        // which may be null.
        super();
        name = "";
        code = "";
        comment4 = "";
    }

    public CustomerAddress(Parcel in) {
        super(in);
        name = in.readString();
        code = in.readString();
        comment4 = in.readString();
    }

    public String getCode() {
        return code;
    }


    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setComment4(String value) {
        this.comment4 = value;

    }

    public void setName(String value) {
        this.name = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.comment4);
    }
}
