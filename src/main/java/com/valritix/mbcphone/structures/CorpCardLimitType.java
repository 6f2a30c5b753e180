/*
 * Describes one kind of card limit with three strings: a name, a description and a type id. The
 * description lives in description4 but appears as Description in both toDictionaryValues and
 * setStringValue. In a Parcel the three strings follow the base state in the order name,
 * description4, typeId. Only Name is offered to buildFieldMap.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class CorpCardLimitType extends BaseDictionaryData {

    /** Название вида лимита
     *
     */
    private String name;
    /**
     * setDescription4 and setStringValue("Description") both write this field, and
     * toDictionaryValues exports it under Description.
     */
    private String description4;
    private String typeId;

    public CorpCardLimitType() {
      name = "";
      description4 = "";
      typeId = "";
	}

    // описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<CorpCardLimitType> CREATOR = new Parcelable.Creator<CorpCardLimitType>() {

        @Override
        public CorpCardLimitType createFromParcel(Parcel source) {
            return new CorpCardLimitType(source);
        }

        @Override
        public CorpCardLimitType[] newArray(int size) {
            return new CorpCardLimitType[size];
        }
    };

    // реализуем метод writeToParcel. Записываем в Parcel-объект значения переменных
    // класса, которые были получены по результатам работы самого класса
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data first, then the three strings in a fixed order; the Parcel constructor must
        // read them in the same order, or name and description would swap without any error.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description4);
        dest.writeString(typeId);
    }

    private CorpCardLimitType(Parcel in) {
      super(in);

      name = in.readString();
      description4 = in.readString();
      typeId = in.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        values.remove("ID");
        values.put("Name", name);
        values.put("Description", description4);
        values.put("TypeId", typeId);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        /**
         * Имя поля, по которому будет идти поиск/сравнение данных.
         */
        String fieldName;
        /**
         * Значение поля, по которому будет идти поиск/сравнение данных.
         */
        String fieldValue;
        HashMap<String, String> dictionaryFieldMap = new HashMap<String, String>();

        for (DictionaryField dictionaryField : dictionaryFields) {
            // A Name match, ignoring case, yields {"Name"=name}; other fields are dropped, and
            // when nothing matches the method returns null instead of an empty map.
            if (dictionaryField.getFieldName().equalsIgnoreCase("Name")) {
                fieldValue = name;
                fieldName = "Name";
            } else {
                fieldValue = null;
                fieldName = null;
            }
            if (fieldName != null) {
                dictionaryFieldMap.put(fieldName, fieldValue);
            }
        }
        return (dictionaryFieldMap.size() <= 0 ? null : dictionaryFieldMap);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Names compare ignoring case, so "typeid" sets typeId. Version goes to setVersion, and
        // unknown names go to the base class.
        if ("Name".equalsIgnoreCase(fieldName)) {
            name = value;
        } else if ("Description".equalsIgnoreCase(fieldName)) {
            description4 = value;
        } else if ("TypeId".equalsIgnoreCase(fieldName)) {
            typeId = value;
        } else if ("Version".equalsIgnoreCase(fieldName)) {
            setVersion(value);
        } else {
            super.setStringValue(fieldName, value);
        }
    }

    public void setDescription4(String description4) {
        this.description4 = description4;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

}
