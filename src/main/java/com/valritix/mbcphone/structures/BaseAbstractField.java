/*
 * Carries one named field: its name, a ValueParser-converted value and a FieldMeta.ValueType tag
 * that says how the value travels through a Parcel. writeToParcel writes the name, then the type
 * as a Serializable, then the value; for LIST it first writes the class name of the list's first
 * element so the reading constructor can find a class loader. The typed getters convert the raw
 * value on each call and fall back to a default.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.ValueParser;

import java.util.List;

public class BaseAbstractField implements Parcelable {
    protected String fieldName;
    protected Object value;
    protected FieldMeta.ValueType fieldType;

    public BaseAbstractField() {
        this.fieldName = "";
    }

    protected BaseAbstractField(Parcel in) {
        fieldName = in.readString();
        fieldType = (FieldMeta.ValueType) in.readSerializable();
        // readSerializable must give a non-null type here, since a switch on a null enum throws
        // NullPointerException.
        switch (fieldType) {
            case STRING:
                value = in.readValue(String.class.getClassLoader());
                break;
            case INTEGER:
                value = in.readValue(Integer.class.getClassLoader());
                break;
            case LONG:
                value = in.readValue(Long.class.getClassLoader());
                break;
            case DOUBLE:
                value = in.readValue(Double.class.getClassLoader());
                break;
            case LIST:
                String className = in.readString();
                // An empty name is what writeToParcel writes for a null or empty list; nothing
                // else follows, and value stays null.
                if (className != null && className.length() > 0 ) {
                    Class<?> c = null;
                    try {
                        // The element class is loaded only to get a class loader for
                        // readArrayList.
                        c = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                    }
                    if (c != null) {
                        value = in.readArrayList(c.getClassLoader());
                    } else {
                        value = null;
                    }
                }
                break;
            default:
                break;
        }

    }

    public BaseAbstractField(BaseMetaField metafield) {
        fieldName = metafield.getFieldName();
        // The value reference is shared with the meta field, not copied.
        value = metafield.getValue();
        fieldType = metafield.getFieldType();
    }

    public BaseAbstractField(FieldMeta field) {
        fieldName = field.getName();
        // Only name and type are taken; value stays null until setValue is called.
        fieldType =field.getKind();
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldMeta.ValueType getFieldType() {
        return fieldType;
    }

    public Object getValue() {
        return value;
    }

    public Double getDoubleValue(Double defaultValue) {
        // A null default becomes 0 here and in getIntValue, whereas getLongValue and
        // getStringValue pass a null default on unchanged.
        return ValueParser.asDouble(value, (defaultValue == null ? 0 : defaultValue));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Извлечение целочисленного значения поля.
     *
     * @param defaultValue
     *            Значение по умолчанию (null означает 0).
     * @return Целочисленное значение поля.
     */
    public Integer getIntValue(Integer defaultValue) {
        return ValueParser.asInt(value, defaultValue == null ? 0 : defaultValue);
    }

    public Long getLongValue(Long defaultValue) {
        return ValueParser.asLong(value, defaultValue);
    }

    public String getStringValue(String defaultValue) {
        return ValueParser.asString(value, defaultValue);
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeSerializable(fieldType);
        if (fieldType == FieldMeta.ValueType.LIST) {
            if (value == null || ((List<?>)value).size() == 0) {
                dest.writeString("");
            } else {
                // Every element is read back with the first element's class loader; a list of
                // Strings writes "java.lang.String" and then the list.
                dest.writeString(((List<?>)value).get(0).getClass().getName());
                dest.writeList((List<?>) value);
            }
        } else {
            dest.writeValue(value);
        }
    }

    public static final Parcelable.Creator<BaseAbstractField> CREATOR = new Parcelable.Creator<BaseAbstractField>() {
        @Override
        public BaseAbstractField createFromParcel(Parcel source) {
            return new BaseAbstractField(source);
        }

        @Override
        public BaseAbstractField[] newArray(int size) {
            return new BaseAbstractField[size];
        }
    };

}
