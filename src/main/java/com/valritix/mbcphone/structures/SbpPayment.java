/*
 * Describes a payment document whose values live in named meta fields of the base class. The
 * no-arg constructor binds those fields by structure name, setFieldValue and getStringValue write
 * and read them, and appendCommonFields writes them as XML child elements. The parcel constructor
 * hands restoration to the base class and does not bind types itself.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Задание на предоставление данных для записи нового взноса через СБП
 */
public class SbpPayment extends BasePayDocument {


    public SbpPayment() {
        // getStructureName and bindType are overridable, so a subclass's versions run here before
        // that subclass's own constructor body and field initializers.
        bindType(getStructureName());
    }

    public SbpPayment(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SbpPayment> CREATOR = new Parcelable.Creator<SbpPayment>() {
        @Override
        public SbpPayment createFromParcel(Parcel source) {
            return new SbpPayment(source);
        }

        @Override
        public SbpPayment[] newArray(int size) {
            return new SbpPayment[size];
        }
    };

    @Override
    public String getStringValue(String field) {
        // Unknown names give "" rather than null.
        BaseAbstractField fieldObj = getMetaField(field);
        return fieldObj != null ? fieldObj.getStringValue("") : "";
    }

    @Override
    public void appendCommonFields(Document document, String fieldTag, Element element) throws Exception {
        // Parent fields come first, then these 21 elements in this order. appendField writes ""
        // for a name that has no meta field.
        super.appendCommonFields(document, fieldTag, element);
        appendField(document, element, fieldTag, "ReceiverID");
        appendField(document, element, fieldTag, "ReceiverPAM");
        appendField(document, element, fieldTag, "ReceiverINN");
        appendField(document, element, fieldTag, "ReceiverName");
        appendField(document, element, fieldTag, "ReceiverMiddleName");
        appendField(document, element, fieldTag, "ReceiverSurname");
        appendField(document, element, fieldTag, "ReceiverSbpBankName");
        appendField(document, element, fieldTag, "ReceiverSbpBankBIC");
        appendField(document, element, fieldTag, "ReceiverSbpBankMemberID");
        appendField(document, element, fieldTag, "ReceiverAccount");
        appendField(document, element, fieldTag, "PayerAccount");
        appendField(document, element, fieldTag, "PayerBankBIC");
        appendField(document, element, fieldTag, "PayerName");
        appendField(document, element, fieldTag, "PayerINN");
        appendField(document, element, fieldTag, "Amount");
        appendField(document, element, fieldTag, "CurrCode");
        appendField(document, element, fieldTag, "Ground");
        appendField(document, element, fieldTag, "IncomeCode");
        appendField(document, element, fieldTag, "MerchantName");
        appendField(document, element, fieldTag, "MerchantRegName");
        appendField(document, element, fieldTag, "MerchantId");
    }

    @Override
    public String getTypeName() {
        return "SystemFastPay";
    }

    @Override
    public String getStructureName() {
        return "SbpPayment";
    }


    protected void appendField(Document document, Element element, String fieldTag, String fieldName) throws Exception {

        // The value comes through getStringValue, so a subclass that overrides getStringValue
        // changes what is written.
        Element elField = createField(document, fieldName, getStringValue(fieldName), fieldTag);
        element.appendChild(elField);
    }

    public double getFieldDouble(String fieldName) {
        final BaseAbstractField field = getMetaField(fieldName);
        // Unknown names give 0.
        return field != null ? field.getDoubleValue(0d) : 0d;
    }

    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        // The parent's setter gets the first try. Only when it returns false is the value stored
        // in the meta field, and false comes back only when neither knows the name.
        boolean superResult = super.setFieldValue(fieldName, value);

        if (!superResult) {

            BaseAbstractField field = this.getMetaField(fieldName);

            if (field == null) {
                return false;
            }

            field.setValue(value);

            return true;
        } else {
            return true;
        }
    }

}
