/*
 * Payment document whose values live in metadata fields that are looked up by name. The
 * no-argument constructor binds the type using getStructureName. The Parcel constructor leaves all
 * setup to the base class. Each getter fetches the field with getMetaField and asks it for a
 * value, passing its own default.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class CurTransfer extends BasePayDocument {
    public static final Parcelable.Creator<CurTransfer> CREATOR = new Parcelable.Creator<CurTransfer>() {

        @Override
        public CurTransfer createFromParcel(Parcel source) {
            return new CurTransfer(source);
        }

        @Override
        public CurTransfer[] newArray(int size) {
            return new CurTransfer[size];
        }
    };

    public CurTransfer() {
        super();
        bindType(getStructureName());
    }

    public CurTransfer(Parcel in) {
        super(in);
    }

    @Override
    public String getTypeName() {
        return "CurTransfer";
    }

    @Override
    public String getStructureName() {
        return "CurTransfer";
    }

    @Override
    public Long getLongValue(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getLongValue(null);
        }
        // An unknown name here falls back to the base class lookup. The string and double getters
        // below return "" and 0 for an unknown name instead.
        return super.getLongValue(fieldName);
    }

    @Override
    public String getStringValue(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getStringValue("");
        }
        return "";
    }

    public double getDoubleValue(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getDoubleValue(0.0).doubleValue();
        }
        return 0;
    }
}
