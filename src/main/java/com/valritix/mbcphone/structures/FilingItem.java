/*
 * Filing filter item whose data lives entirely in named base fields rather than in Java fields.
 * The constructor seeds each known field with a typed default. The three getters look a field up
 * by name and return 0, null or "" when it is absent. Parceling is left to the base structure.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Объект ФИЛЬТР ПОСТУПЛЕНИЙ
 */
public class FilingItem extends BaseStructure {
    public static final Parcelable.Creator<FilingItem> CREATOR
            = new Parcelable.Creator<FilingItem>() {

        @Override
        public FilingItem createFromParcel(Parcel source) {
            return new FilingItem(source);
        }

        @Override
        public FilingItem[] newArray(int size) {
            return new FilingItem[size];
        }
    };

    public FilingItem() {
        super();
        bindType( "FilingItem" );
        // далее  проинициализируем все поля, чтобы вернулись значения по умолчанию при загрузке
        setFieldValue( "FilingAccount", "");
        // FilingDateFrom and FilingDocumentDate get 0L, the two amount fields get 0.0, and every
        // other field gets an empty string.
        setFieldValue( "FilingDocumentAccept", "");
        setFieldValue( "FilingDateFrom", 0l);
        setFieldValue( "FilingDocumentNumber", "");
        setFieldValue( "FilingDocumentAmount", 0.0);
        setFieldValue( "FilingDocumentType", "");
        setFieldValue( "FilingDocumentTypeSystemName", "");
        setFieldValue( "BankRecordID", "");
        setFieldValue( "FilingOrganizationID", "");
        setFieldValue( "FilingOrganizationName", "");
        setFieldValue( "FilingRemainingAmount", 0.0);
        setFieldValue( "FilingType", "");
        setFieldValue( "FilingReceiver", "");
        setFieldValue( "FilingDocumentDate", 0l);
        setFieldValue( "FilingDebetAccount", "");

        setFieldValue( "FilingPaymentPurpose", "");
        setFieldValue( "FilingReceiverAccount", "");
        setFieldValue( "FilingBIC", "");

        setFieldValue( "FilingCorrAccount", "");
        setFieldValue( "FilingBankName", "");
        setFieldValue( "FilingINN", "");
        setFieldValue( "FilingIncomeTypeCode", "");
    }


    private FilingItem(Parcel in) {
        super(in);
    }

    public double getFilingDouble(String fieldName  ) {
        BaseAbstractField field = getMetaField( fieldName );
        if (field != null) {
            // The field's value is unboxed to double, with 0.0 passed as its default.
            return field.getDoubleValue( 0.0 );
        }
        return 0;
    }

    public Long getFilingLong(String fieldName) {
        BaseAbstractField field = getMetaField( fieldName );
        if (field != null) {
            // Unlike CurTransfer.getLongValue, an unknown name gives null here rather than a
            // base-class lookup.
            return field.getLongValue(null);
        }
        return null;
    }

    public String getFilingString(String fieldName) {
        BaseAbstractField field = getMetaField(fieldName);
        if (field != null) {
            return field.getStringValue("");
        }
        return "";
    }
}
