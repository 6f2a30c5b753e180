/*
 * Describes one field of a structure on top of BaseAbstractField: its column name, SQL kind,
 * default text, required and editable flags, and a typed initial value. It is built from a
 * FieldMeta definition, copied from another instance, or rebuilt from a Parcel, where the parent's
 * data comes before this class's own.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import app.account.ValueParser;

public class BaseMetaField extends BaseAbstractField {

    private String caption;
    private boolean required;
    private String alias;
    private boolean editable;

    public String getDisplayName() {
        return displayName;
    }

    private String displayName;

    public String getDefaultValue() {
        return defaultValue;
    }

    private String defaultValue;

    public FieldMeta.SqlType getKind() {
        return kind;
    }

    private FieldMeta.SqlType kind;

    public BaseMetaField(FieldMeta field) {
        super(field);
        required = field.isRequired();
        alias = field.getAlias();
        editable = field.isPrimary();

        //поле в бд с именем колонки
        displayName = field.getColumn();
        kind = field.getSqlType();
        defaultValue = field.getDefaultValue();
        // The initial value is parsed from the definition's expression according to the field
        // type. INTEGER falls back to 0, LONG to null and DOUBLE to 0.0, STRING keeps the text as
        // is, and other types get no value from this switch.
        switch (fieldType) {
            case INTEGER:
                value = ValueParser.asInt(field.getExpression(), 0);
                break;
            case STRING:
                value = field.getExpression();
                break;
            case LONG:
                value = ValueParser.asLong(field.getExpression(), null);
                break;
            case DOUBLE:
                value = ValueParser.asDouble(field.getExpression(), 0D);
                break;
        }
    }

    /**
     * Создание из существующего объекта
     *
     * @param source исходный объект
     */
    public BaseMetaField(BaseMetaField source) {
        super(source);
        required = source.isRequired();
        alias = source.getAlias();
        editable = source.isEditable();

        displayName = source.getDisplayName();
        kind = source.getKind();
        defaultValue = source.getDefaultValue();
        value = source.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads caption, required, display name, kind and default after the parent's data, matching
     * writeToParcel; kind travels as a Serializable.
     */
    protected BaseMetaField(Parcel parcel) {
        super(parcel);
        caption = parcel.readString();
        required = parcel.readByte() == 1;
        displayName = parcel.readString();
        kind = (FieldMeta.SqlType) parcel.readSerializable();
        defaultValue = parcel.readString();
    }

    public String getAlias() {
        return alias;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);    // пихаем в парцель все из родителя
        dest.writeString(caption);  //и добавляем своего
        // required travels as one byte, 1 for true and 0 for false, and the reader treats only 1
        // as true.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(displayName);
        dest.writeSerializable(kind);
        dest.writeString(defaultValue);
    }

    public static final Creator<BaseMetaField> CREATOR = new Creator<BaseMetaField>() {
        @Override
        public BaseMetaField createFromParcel(Parcel in) {
            return new BaseMetaField(in);
        }

        @Override
        public BaseMetaField[] newArray(int size) {
            return new BaseMetaField[size];
        }
    };
}
