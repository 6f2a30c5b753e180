/*
 * Represents a request to cancel an earlier document, built on BasePayDocument and bound to the
 * "CancellationRequest" type. Nine meta fields are set through the typed setters or setFieldValue:
 * the cancelled document's number, type, date, amount, record id, mandatory fields and
 * notification, plus the customer name and INN. appendCommonFields writes seven of them into XML
 * after the base fields. getStrValueByFieldName handles all nine as strings and formats the date
 * as dd.MM.yyyy. Reading from and writing to a Parcel are left to the base class.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.text.TextUtils;

import app.account.DateUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CancellationRequest extends BasePayDocument {

    public CancellationRequest() {
        super();
        bindType("CancellationRequest");
        // Реквизиты аннулируемого документа;
        setFieldValue("CancelDocType", "");
        // Per the setters, the date is a Long and the amount a Double; both start as null.
        setFieldValue("CancelDocDate", null);
        setFieldValue("CancelDocAmount", null);
        setFieldValue("CancelDocNumber", "");
        setFieldValue("CancelDocMandatoryFields", "");
        setFieldValue("CancelDocNotification", "");
        setFieldValue("CancelDocBankRecordID", "");
        setFieldValue("CustomerName", "");
        setFieldValue("CustomerINN", "");
    }

    /**
     * Private, so a Parcel is turned into an instance only through CREATOR.
     */
    private CancellationRequest(Parcel in) {
        super(in);
    }

    public static final Creator<CancellationRequest> CREATOR = new Creator<CancellationRequest>() {
        @Override
        public CancellationRequest createFromParcel(Parcel in) {
            return new CancellationRequest(in);
        }

        @Override
        public CancellationRequest[] newArray(int size) {
            return new CancellationRequest[size];
        }
    };

    /**
     * Returns 0, meaning the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return "CancellationRequest";
    }

    public void setCancelDocAmount(Double cancelDocAmount) {
        setFieldValue("CancelDocAmount", cancelDocAmount);
    }

    public void setCancelDocDate(Long cancelDocDate) {
        setFieldValue("CancelDocDate", cancelDocDate);
    }

    public void setCancelDocMandatoryFields(String cancelDocMandatoryFields) {
        setFieldValue("CancelDocMandatoryFields", cancelDocMandatoryFields);
    }

    public void setCancelDocNotification(String cancelDocNotification) {
        setFieldValue("CancelDocNotification", cancelDocNotification);
    }

    public void setCancelDocNumber(String cancelDocNumber) {
        setFieldValue("CancelDocNumber", cancelDocNumber);
    }

    public void setCancelDocType(String cancelDocType) {
        setFieldValue("CancelDocType", cancelDocType);
    }

    public void setCancelDocBankRecordId(String id) {
        setFieldValue("CancelDocBankRecordID", id);
    }

    public void setCustomerINN(String customerInn) {
        setFieldValue("CustomerINN", customerInn);
    }

    public void setCustomerName(String customerName) {
        setFieldValue("CustomerName", customerName);
    }

    @Override
    public void appendCommonFields(Document doc, String fieldTag,
                                      Element root) throws Exception {
        super.appendCommonFields(doc, fieldTag, root);

        // Each value is read as a string from its meta field, so the date and amount are written
        // in the field's own string form, not in the dd.MM.yyyy form used by
        // getStrValueByFieldName. CustomerName and CustomerINN are not written here.
        root.appendChild(createField(doc, "CancelDocNumber", getMetaField("CancelDocNumber").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocType", getMetaField("CancelDocType").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocDate", getMetaField("CancelDocDate").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocAmount", getMetaField("CancelDocAmount").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocBankRecordID", getMetaField("CancelDocBankRecordID").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocMandatoryFields", getMetaField("CancelDocMandatoryFields").getStringValue(""), fieldTag));
        root.appendChild(createField(doc, "CancelDocNotification", getMetaField("CancelDocNotification").getStringValue(""), fieldTag));
    }

    @Override
    public String getStrValueByFieldName(String name) {
        // The name test ignores case, so "canceldocdate" also takes this branch.
        if (name.equalsIgnoreCase("CancelDocNumber")
                || name.equalsIgnoreCase("CancelDocType")
                || name.equalsIgnoreCase("CancelDocDate")
                || name.equalsIgnoreCase("CancelDocAmount")
                || name.equalsIgnoreCase("CancelDocBankRecordID")
                || name.equalsIgnoreCase("CancelDocMandatoryFields")
                || name.equalsIgnoreCase("CancelDocNotification")
                || name.equalsIgnoreCase("CustomerName")
                || name.equalsIgnoreCase("CustomerINN")) {
            BaseAbstractField field = getMetaField(name);
            // If no meta field exists under the name, control falls through to the base lookup.
            if (field != null) {
                // The date is formatted only when its string form is non-empty, so an unset date
                // returns the empty string and is never passed to formatDate.
                if (name.equalsIgnoreCase("CancelDocDate") && !TextUtils.isEmpty(field.getStringValue("")))
                    return DateUtils.formatDate(field.getLongValue(null), "dd.MM.yyyy");
                else
                    return field.getStringValue("");
            }
        }
        return super.getStrValueByFieldName(name);
    }

    public Long getCancelDocDate() {
        return getMetaField("CancelDocDate").getLongValue(null);
    }

    public String getCancelDocMandatoryFields() {
        return getMetaField("CancelDocMandatoryFields").getStringValue("");
    }

    public String getCancelDocNotification() {
        return getMetaField("CancelDocNotification").getStringValue("");
    }

    public String getCancelDocNumber() {
        return getMetaField("CancelDocNumber").getStringValue("");
    }

    public String getCancelDocType() {
        return getMetaField("CancelDocType").getStringValue("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the base class, matching the Parcel constructor, which also only
        // calls super.
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean setFieldValue(String name, Object value) {
        try {
            // The nine cancellation and customer names are handled here, matched ignoring case;
            // any other name goes to the base setter.
            if (name.equalsIgnoreCase("CancelDocNumber")
                    || name.equalsIgnoreCase("CancelDocType")
                    || name.equalsIgnoreCase("CancelDocDate")
                    || name.equalsIgnoreCase("CancelDocAmount")
                    || name.equalsIgnoreCase("CancelDocBankRecordID")
                    || name.equalsIgnoreCase("CancelDocMandatoryFields")
                    || name.equalsIgnoreCase("CancelDocNotification")
                    || name.equalsIgnoreCase("CustomerName")
                    || name.equalsIgnoreCase("CustomerINN")) {
                BaseAbstractField field = getMetaField(name);
                // When no meta field exists under the name, the value is dropped but true is still
                // returned.
                if (field != null)
                    field.setValue(value);
                return true;
            }
            return super.setFieldValue(name, value);
        } catch (Exception ex) {
            return false;
        }
    }

}
