/*
 * Holds one member bank record as four strings: memberId, bic, name and nameInt. setStringValue
 * fills them by field name, toDictionaryValues turns them into storage columns, and buildFieldMap
 * returns the Name and Bic values that a field list asks for. Building from a Parcel is handed to
 * the base class constructor.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SbpMemberBank extends BaseDictionaryData {

    private String memberId;
    private String bic;
    private String name;
    private String nameInt;

    public SbpMemberBank() {
    }

    /**
     * Constructor to use when re-constructing object from a parcel
     *
     * @param source a parcel from which to read this object
     */
    public SbpMemberBank(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<SbpMemberBank> CREATOR = new Parcelable.Creator<SbpMemberBank>() {

        @Override
        public SbpMemberBank createFromParcel(Parcel source) {
            return new SbpMemberBank(source);
        }

        @Override
        public SbpMemberBank[] newArray(int size) {
            return new SbpMemberBank[size];
        }
    };

    @Override
    public ContentValues toDictionaryValues() {

        // The parent's return value is ignored. After the parent call, the method edits the
        // inherited values object directly: it drops four base columns and adds the four bank
        // columns, so a null field is stored as a null column value.
        super.toDictionaryValues();
        values.remove("ID");
        values.remove("Version");
        values.remove("DateTimeCreate");
        values.remove("DateTimeLastUpdate");
        values.put("MemberId", memberId);
        values.put("Bic", bic);
        values.put("Name", name);
        values.put("NameInt", nameInt);
        return values;

    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> list) {

        HashMap<String, String> ret = new HashMap<>();
        Iterator<DictionaryField> iterator = list.iterator();
        while (iterator.hasNext()) {
            DictionaryField field = iterator.next();
            // Names match ignoring case, but the map keys are always "Name" and "Bic". Other
            // fields in the list are skipped, and a repeated name just overwrites the same key.
            if (field.getFieldName().equalsIgnoreCase("Name")) {
                ret.put("Name", name);
                continue;
            }
            if (field.getFieldName().equalsIgnoreCase("Bic")) {
                ret.put("Bic", bic);
            }
        }

        // Returns null rather than an empty map when nothing matched, for example for an empty
        // list or a list holding only MemberId.
        return ret.size() <= 0 ? null : ret;
    }

    @Override
    public void setStringValue(String fieldName, String fieldValue) {
        // Unlike buildFieldMap, matching here is case-sensitive, so "bic" goes to the parent. A
        // null fieldName throws NullPointerException from the string switch.
        switch (fieldName) {
            case "MemberId":      
                memberId = fieldValue;              
                break;
            case "Bic":          
                bic = fieldValue;               
                break;
            case "Name":              
                name = fieldValue;              
                break;
            case "NameInt":      
                nameInt = fieldValue;
                break;
            default:
                super.setStringValue(fieldName, fieldValue);
                break;
        }
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameInt(String nameInt) {
        this.nameInt = nameInt;
    }


}
