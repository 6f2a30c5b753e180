package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Задание на предоставление данных для возврата из взноса через СБП
 */
public class SbpBackPayment extends SbpPayment {

    /**
     * Super runs first, so RefOperationID is always the last child, after all the payment fields.
     */
    @Override
    public void appendCommonFields(Document document, String fieldTag, Element element) throws Exception {
        super.appendCommonFields(document, fieldTag, element);
        appendField(document, element, fieldTag, "RefOperationID");
    }

    @Override
    public String getTypeName() {
        return "SystemFastPayBack";
    }

    @Override
    public String getStructureName() {
        return "SbpBackPayment";
    }

    /**
     * Runs from the SbpPayment constructor before this object is fully built, so it must not
     * depend on instance state. The argument structName is not used.
     */
    @Override
    public void bindType(String structName) {
        // The super call returns "SbpPayment", not this class's own name. The full payment field
        // set is bound first, and RefOperationID is then added on top as a string field.
        super.bindType(super.getStructureName());
        boolean b = false;
        FieldMeta.ValueType valType = FieldMeta.ValueType.STRING;
        FieldMeta fieldMeta 
            = new FieldMeta("RefOperationID", b, valType);
        getMetaFields().put("RefOperationID", new BaseMetaField(fieldMeta));
    }

    public static final Parcelable.Creator<SbpBackPayment> CREATOR = new Parcelable.Creator<SbpBackPayment>() {
        @Override
        public SbpBackPayment createFromParcel(Parcel source) {
            return new SbpBackPayment(source);
        }

        @Override
        public SbpBackPayment[] newArray(int size) {
            return new SbpBackPayment[size];
        }
    };


    public SbpBackPayment() {
    }

    /**
     * Constructor to use when re-constructing object from a parcel
     *
     * @param source a parcel from which to read this object
     */
    protected SbpBackPayment(Parcel source) {
        super(source);
    }


}
