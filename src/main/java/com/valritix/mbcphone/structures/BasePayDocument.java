/*
 * Extends a document with payment data: a delivery type, sender and receiver officials, a note
 * from the bank, a value date and a template name. Setters assign the Java field and then call
 * setFieldValue. That call runs the document and structure versions first and then rereads this
 * class's fields from the stored meta field. XML output adds three fields to the document's common
 * ones, and the parcel carries these fields after the document's, in matching order.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BasePayDocument extends BaseDocument {

    private int deliveryType;
    private String senderOfficials;
    private String receiverOfficials;
    private String noteFromBank;
    private Long valueDate;
    protected String templateName;

    /**
     * Defaults go through the setters so bound meta fields match: delivery type 0, empty texts and
     * no value date. The template name is not set here.
     */
    public BasePayDocument() {
        super();
        setDeliveryType(0);
        setSenderOfficials("");
        setReceiverOfficials("");
        setNoteFromBank("");
        setValueDate(null);
    }

    /**
     * Reads after BaseDocument's data in the order writeToParcel writes; readValue keeps a null
     * value date as null.
     */
    protected BasePayDocument(Parcel in) {
        super(in);
        deliveryType = in.readInt();
        senderOfficials = in.readString();
        receiverOfficials = in.readString();
        noteFromBank = in.readString();
        valueDate = (Long) in.readValue(Long.class.getClassLoader());
        templateName = in.readString();
    }

    /**
     * Delivery type and officials are copied. The bank note and value date are cleared whatever
     * asNew is, and the template name is not copied.
     */
    public BasePayDocument(BasePayDocument source, boolean asNew) {
        super(source, asNew);
        setDeliveryType(source.getDeliveryType());
        setSenderOfficials(source.getSenderOfficials());
        setReceiverOfficials(source.getReceiverOfficials());
        setNoteFromBank("");
        setValueDate(null);
    }

    @Override
    public void appendCommonFields(Document xml, String fieldTag, Element parentTag) throws Exception {
        super.appendCommonFields(xml, fieldTag, parentTag);
        // A null sender is written as "" so createField does not throw. The two record IDs are
        // written as stored, and a null one throws.
        parentTag.appendChild(createField(xml, "SenderOfficials", senderOfficials == null ? "" : senderOfficials, fieldTag));
        parentTag.appendChild(createField(xml, "CustomerBankRecordID", customerBankRecordId, fieldTag));
        parentTag.appendChild(createField(xml, "BranchBankRecordID", branchBankRecordId, fieldTag));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getStrValueByFieldName(String name) {
        // ValueDate is returned as null while the value date is null. Unknown names fall
        // through to BaseDocument.
        if (name.equalsIgnoreCase("DeliveryType"))
            return Integer.toString(deliveryType);
        else if (name.equalsIgnoreCase("SenderOfficials"))
            return senderOfficials;
        else if (name.equalsIgnoreCase("ReceiverOfficials"))
            return receiverOfficials;
        else if (name.equalsIgnoreCase("NoteFromBank"))
            return noteFromBank;
        else if (name.equalsIgnoreCase("ValueDate"))
            return valueDate == null ? null : Long.toString(valueDate);
        else if (name.equalsIgnoreCase("TemplateName"))
            return templateName;
        return super.getStrValueByFieldName(name);
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getNoteFromBank() {
        return noteFromBank;
    }

    public String getReceiverOfficials() {
        return receiverOfficials;
    }

    public String getSenderOfficials() {
        return senderOfficials;
    }

    public void setDeliveryType(int value) {
        // Example: setDeliveryType(2) sets the field to 2. setFieldValue then stores 2 in a
        // "DeliveryType" meta field if one exists, BaseDocument's switch passes the name by, and
        // this class rereads deliveryType from it with 0 as fallback.
        deliveryType = value;
        setFieldValue("DeliveryType", deliveryType);
    }

    public void setNoteFromBank(String value) {
        noteFromBank = value;
        setFieldValue("NoteFromBank", noteFromBank);
    }

    public void setReceiverOfficials(String value) {
        receiverOfficials = value;
        setFieldValue("ReceiverOfficials", receiverOfficials);
    }

    public void setSenderOfficials(String value) {
        senderOfficials = value;
        setFieldValue("SenderOfficials", senderOfficials);
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
        setFieldValue("TemplateName", templateName);
    }

    public void setValueDate(Long value) {
        valueDate = value;
        setFieldValue("ValueDate", valueDate);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(deliveryType);
        dest.writeString(senderOfficials);
        dest.writeString(receiverOfficials);
        dest.writeString(noteFromBank);
        dest.writeValue(valueDate);
        dest.writeString(templateName);
    }

    public static final Creator<BasePayDocument> CREATOR = new Creator<BasePayDocument>() {
        @Override
        public BasePayDocument createFromParcel(Parcel in) {
            return new BasePayDocument(in);
        }

        @Override
        public BasePayDocument[] newArray(int size) {
            return new BasePayDocument[size];
        }
    };

    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        // A true result means a base class handled the name. For this class's names the field is
        // reread from the meta field. The method returns res, which no branch changes from false,
        // so the result is true only through the base classes.
        if (super.setFieldValue(fieldName, value))
            return true;
        boolean res = false;

        BaseAbstractField field = getMetaField(fieldName);
        // Without a meta field of that name the Java field keeps what its setter assigned.
        if (field == null)
            return false;

        switch (fieldName) {
            case "ValueDate":
                valueDate = field.getLongValue(null);
                break;
            case "DeliveryType":
                deliveryType = field.getIntValue(0);
                break;
            case "NoteFromBank":
                noteFromBank = (String) field.getValue();
                break;

            case "ReceiverOfficials":
                receiverOfficials = (String) field.getValue();
                break;

            case "SenderOfficials":
                senderOfficials = (String) field.getValue();
                break;
            case "TemplateName":
                templateName = (String) field.getValue();
                break;
        }
        return res;
    }
}
