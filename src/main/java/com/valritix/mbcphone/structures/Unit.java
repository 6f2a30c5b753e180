/*
 * Dictionary entry for a unit: a name and an owning customer id on top of the BaseDictionaryData
 * fields. It routes incoming tagged values into those two members, exports them as ContentValues
 * without the base ID column, and supplies a field map that only ever holds Name. Parcel data
 * follows the superclass part in matching order.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class Unit extends BaseDictionaryData {

    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {

        public Unit createFromParcel(Parcel parcel) {
            return new Unit(parcel);
        }

        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    private int customerId = 0;
    private String name = "";

    public Unit() {
        super();
    }

    private Unit(Parcel parcel) {
        super(parcel);
        customerId = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        // The superclass fills values first; ID is then removed, and Name and Customer_ID are
        // added.
        super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", name);
        values.put("Customer_ID", customerId);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> fields) {
        HashMap<String,String> map = new HashMap<String,String>();
        for (DictionaryField field : fields){
            if (field.getFieldName().equalsIgnoreCase("Name")){
                map.put("Name",name);
            }
        }
        return map.size() > 0 ? map : null;
    }

    @Override
    public int getFieldType(String tag) {
        int result;
        if ("Customer_ID".equalsIgnoreCase(tag)) {
            result = 1;
        } else {
            result = super.getFieldType(tag);
        }
        return result;
    }

    @Override
    public void setIntValue(String tag, Integer value) {
        if ("Customer_ID".equalsIgnoreCase(tag)) {
            // Auto-unboxing: a null value throws NullPointerException.
            customerId = value;
        } else {
            super.setIntValue(tag, value);
        }
    }

    @Override
    public void setStringValue(String tag, String value) {
        if ("Name".equalsIgnoreCase(tag)) {
            name = value;
        } else if ("Version".equalsIgnoreCase(tag)) {
            // Version is handed to setVersion here instead of the generic string path.
            setVersion(value);
        } else {
            super.setStringValue(tag, value);
        }
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(customerId);
        parcel.writeString(name);
    }
}
