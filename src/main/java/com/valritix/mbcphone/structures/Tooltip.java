/*
 * Dictionary entry that holds the hint and validation rules for one field of one document type:
 * tooltip text, whether the field is required with its error text, and a maximum length with its
 * error text. It extends BaseDictionaryData and plugs into its hooks. getFieldType marks which
 * tags are numeric, setIntValue and setStringValue route incoming values into members, and
 * toDictionaryValues turns the entry into ContentValues. Parcel data is written after the
 * superclass part, in the same order it is read.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class Tooltip extends BaseDictionaryData {

    public static final Parcelable.Creator<Tooltip> CREATOR = new Parcelable.Creator<Tooltip>() {
        @Override
        public Tooltip createFromParcel(Parcel in) {
            return new Tooltip(in);
        }

        @Override
        public Tooltip[] newArray(int size) {
            return new Tooltip[size];
        }
    };

    private String documentName = "";

    private String fieldName = "";

    private String tooltipText = "";

    /**
     * Boxed Boolean so three states exist: true, false, or null for unknown. It is parcelled with
     * writeValue to keep the null.
     */
    private Boolean isRequired;

    private String requiredError;

    private int maxLength;

    private String maxLengthError;

    public Tooltip() {
        super();
    }

    private Tooltip(Parcel in) {
        super(in);
        documentName = in.readString();
        fieldName = in.readString();
        tooltipText = in.readString();
        // A null class loader is enough here because a Boolean is a framework type.
        isRequired = (Boolean) in.readValue(null);
        requiredError = in.readString();
        maxLength = in.readInt();
        maxLengthError = in.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        // The superclass fills the shared values map first. This entry then drops ID, Version,
        // DateTimeCreate and BankRecordID from it and adds its own seven columns, so the result
        // depends on the base call running before these puts.
        super.toDictionaryValues();
        values.remove("ID");
        values.remove("Version");
        values.remove("DateTimeCreate");
        values.remove("BankRecordID");
        values.put("DocumentName", documentName);
        values.put("FieldName", fieldName);
        values.put("TooltipText", tooltipText);
        values.put("IsRequired", isRequired);
        values.put("RequiredError", requiredError);
        values.put("MaxLength", maxLength);
        values.put("MaxLengthError", maxLengthError);

        return values;
    }

    @Override
    public int getFieldType(String tag) {
        int result;
        if ("IsRequired".equalsIgnoreCase(tag) ||
                "MaxLength".equalsIgnoreCase(tag)) {
            result = 1;
        } else {
            result = super.getFieldType(tag);
        }
        return result;
    }

    @Override
    public void setIntValue(String tag, Integer value) {
        // A value of 1 gives true, any other non-null value gives false, and null keeps the
        // "unknown" state as null.
        if ("IsRequired".equalsIgnoreCase(tag)) {
            if (value!=null){
                isRequired = value == 1;
            }else{
                isRequired = null;
            }
        } else if ("MaxLength".equalsIgnoreCase(tag)) {
            // Auto-unboxing: a null value for MaxLength throws NullPointerException.
            maxLength = value;
        } else {
            super.setIntValue(tag, value);
        }
    }

    @Override
    public void setStringValue(String tag, String value) {
        // Unlike the int path, this switch is case-sensitive, so "tooltiptext" falls to the
        // superclass instead of setting tooltipText.
        switch (tag) {
            case "DocumentName":
                documentName = value;
                break;
            case "FieldName":
                fieldName = value;
                break;
            case "TooltipText":
                tooltipText = value;
                break;
            case "RequiredError":
                requiredError = value;
                break;
            case "MaxLengthError":
                maxLengthError = value;
                // also passed on to the base class
            default:
                super.setStringValue(tag, value);
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getMaxLengthError() {
        return maxLengthError;
    }

    public String getRequiredError() {
        return requiredError;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public Boolean getIsRequired() {

        return isRequired;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxLengthError(String maxLengthError) {
        this.maxLengthError = maxLengthError;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setRequiredError(String requiredError) {
        this.requiredError = requiredError;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(documentName);
        parcel.writeString(fieldName);
        parcel.writeString(tooltipText);
        parcel.writeValue(isRequired);
        parcel.writeString(requiredError);
        parcel.writeInt(maxLength);
        parcel.writeString(maxLengthError);
    }
}
