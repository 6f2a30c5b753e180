package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс, описывающий свойства корпоративной банковской карты.
 */
public class CorpCard extends BaseStructure {

    // описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<CorpCard> CREATOR = new Parcelable.Creator<CorpCard>() {

        @Override
        public CorpCard createFromParcel(Parcel source) {
            return new CorpCard(source);
        }

        @Override
        public CorpCard[] newArray(int size) {
            return new CorpCard[size];
        }
    };

    /**
     * getStructureName is called from the constructor, so the override must not depend on instance
     * state. The defaults fix each field's kind: Balance and BlockedFunds are doubles, ExpiryDate
     * is a long, and the rest are strings.
     */
    public CorpCard() {
        super();
        bindType(getStructureName());

        setFieldValue("BankRecordID", "");
        setFieldValue("CustomerBankRecordID", "");
        setFieldValue("AccountNumber", "");
        setFieldValue("BranchBankRecordID", "");
        setFieldValue("Balance", 0.0);
        setFieldValue("BlockedFunds", 0.0);
        setFieldValue("CurrCode", "");
        setFieldValue("CardNumberMasked", "");
        setFieldValue("CardNumberEncoded", "");
        setFieldValue("OwnerName", "");
        setFieldValue("OwnerNameEmbossed", "");
        setFieldValue("Type", "");
        setFieldValue("Status", "");
        setFieldValue("ExpiryDate", 0L);
    }

    /**
     * There are no fields of its own, so the base class restores all values from the Parcel.
     */
    private CorpCard(Parcel in) {
        super(in);
    }

    /**
     * Возвращает значение заданного данного как вещественное, ноль если поле не установлено
     *
     * @param fieldName имя поля
     * @return значение данного как вещественное, ноль допустимое значение
     */
    public double getDouble(String fieldName) {
        // A missing field gives 0, which a caller cannot tell apart from a real zero balance.
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getDoubleValue(0.0).doubleValue();
        }
        return 0;
    }

    /**
     * Возвращает длинное целое значение заданного данного
     *
     * @param fieldName имя поля
     * @return значение данного, null если не удалось получить по какой-либо причине
     */
    public Long getLong(String fieldName) {
        // The result is null when the field is missing or has no long value, so callers must check
        // before unboxing.
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getLongValue(null);
        }
        return null;
    }

    /**
     * Возвращает строковое значение заданного данного
     *
     * @param fieldName имя поля
     * @return значение данного, пустая строка если не удалось получить по какой-либо причине
     */
    public String getString(String fieldName) {
        // A missing field gives "" rather than null.
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getStringValue("");
        }
        return "";
    }

    @Override
    public String getStructureName() {
        return "CorpCard";
    }
}
