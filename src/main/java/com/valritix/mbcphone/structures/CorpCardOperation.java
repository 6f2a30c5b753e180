package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс, описывающий свойства одной операции по корпоративной банковской карте.
 */
public class CorpCardOperation extends BaseStructure {

    /**
     * The defaults fix each field's kind: both amounts are doubles, OperationDate and
     * ChangeOffDate are longs starting at 0, and the rest are strings.
     */
    public CorpCardOperation() {
        super();
        bindType("CorpCardOperation");

        setFieldValue("BankRecordID", "");
        setFieldValue("AmountInOperationCurrency", 0.0);
        setFieldValue("AmountInCardCurrency", 0.0);
        setFieldValue("OperationCurrCode", "");
        setFieldValue("CardCurrCode", "");
        setFieldValue("Description", "");
        setFieldValue("OperationDate", 0L);
        setFieldValue("OutletName", "");
        setFieldValue("ChangeOffDate", 0L);
        setFieldValue("OperationType", "");
    }

    // описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<CorpCardOperation> CREATOR = new Parcelable.Creator<CorpCardOperation>() {

        @Override
        public CorpCardOperation createFromParcel(Parcel source) {
            return new CorpCardOperation(source);
        }

        @Override
        public CorpCardOperation[] newArray(int size) {
            return new CorpCardOperation[size];
        }
    };

    /**
     * There are no fields of its own, so the base class restores all values from the Parcel.
     */
    private CorpCardOperation(Parcel in) {
        super(in);
    }

    /**
     * Возвращает значение заданного данного как вещественное, ноль если поле не установлено
     *
     * @param fieldName имя поля
     * @return значение данного как вещественное, ноль допустимое значение
     */
    public double getDouble(String fieldName) {
        // A missing field gives 0, indistinguishable from a zero amount.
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
        // The result is null when the field is missing or has no long value. A date left at its
        // default of 0 comes back as 0, not null.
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
}
