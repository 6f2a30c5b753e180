/*
 * Adds to the dictionary data the fields that documents share: customer and branch links, number,
 * date, status, a full/short mode, signatures and a note. Each setter assigns its Java field and
 * then calls setFieldValue. That call first runs the base-class versions, which store the value in
 * a matching meta field, and then rereads this class's field from it, so both copies agree when a
 * meta field exists. The XML methods write the common fields and the RequestedAction element into
 * a DOM owned by the caller. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;

import app.account.DateUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseDocument extends BaseDictionaryData {

    protected String branchBankRecordId;
    protected String customerBankRecordId;
    private int branchId;
    private int customerId;
    private String documentNumber;
    private Long documentDate;
    private String mobileSignatures;
    private String note;
    private int status;
    private int fullMode;


    /**
     * Defaults go through the setters, so any meta fields bound by the base constructor get the
     * same values: -1 for the customer and branch IDs, status 0, full mode, empty strings and no
     * date.
     */
    public BaseDocument() {
        super();
        setBankRecordId("");
        setCustomerBankRecordID("");
        setBranchBankRecordID("");
        setCustomerId(-1);
        setBranchId(-1);
        setStatus(0);
        setFull(true);
        setDocumentNumber("");
        setDocumentDate(null);
        setMobileSignatures("");
        setNote("");
    }

    /**
     * Reads after the parent's data, in exactly the order writeToParcel writes. Fields are
     * assigned directly, so the meta fields are not touched here.
     */
    protected BaseDocument(Parcel in) {
        super(in);
        customerBankRecordId = in.readString();
        branchBankRecordId = in.readString();
        customerId = in.readInt();
        branchId = in.readInt();
        status = in.readInt();
        fullMode = in.readInt();
        documentNumber = in.readString();
        // readValue pairs with writeValue and keeps a null date as null.
        documentDate = (Long) in.readValue(Long.class.getClassLoader());
        mobileSignatures = in.readString();
        note = in.readString();
    }

    /**
     * The bank record ID, signatures and note are always cleared. With asNew the status becomes 0
     * and the number and date are dropped; otherwise they are kept from the source.
     */
    public BaseDocument(BaseDocument source, boolean asNew) {
        super(source);
        setBankRecordId("");
        // Customer and branch links, their IDs and the full flag are copied whether or not asNew
        // is set.
        setCustomerBankRecordID(source.getCustomerBankRecordID());
        setBranchBankRecordID(source.getBranchBankRecordID());
        setCustomerId(source.getCustomerId());
        setBranchId(source.getBranchId());
        setStatus(asNew ? 0 : source.getStatus());
        setFull(source.isFull());
        setDocumentNumber(asNew ? "" : source.getDocumentNumber());
        setDocumentDate(asNew ? null : source.getDocumentDate());
        setMobileSignatures("");
        setNote("");
    }

    /**
     * Each element is added only for a non-null, non-empty value: the note as a "u" element and
     * the signatures as a "sign" element, both appended straight to the given parent.
     */
    protected void appendOptionalFields(Document xml, Element docTag) {
        if (note != null && note.length() > 0) {
            Element noteTag = xml.createElement("u");
            noteTag.setTextContent(note);
            docTag.appendChild(noteTag);
        }

        if (mobileSignatures != null && mobileSignatures.length() > 0) {
            Element signTag = xml.createElement("sign");
            signTag.setTextContent(mobileSignatures);
            docTag.appendChild(signTag);
        }
    }

    /**
     * Four field elements are written with the caller's tag name, then the optional ones.
     * createField throws when a value is null, so a null bank record ID or document number aborts
     * the write. The date goes through String.valueOf, so a missing date is written as the text
     * "null" rather than throwing.
     */
    public void appendCommonFields(Document xml, String fieldTag, Element parentTag) throws Exception {
        parentTag.appendChild(createField(xml, "BankRecordID", bankRecordId, fieldTag));
        parentTag.appendChild(createField(xml, "Status", Integer.toString(status), fieldTag));
        parentTag.appendChild(createField(xml, "DocumentDate", String.valueOf(documentDate), fieldTag));
        parentTag.appendChild(createField(xml, "DocumentNumber", documentNumber, fieldTag));
        appendOptionalFields(xml, parentTag);
    }

    /**
     * For the six listed modes the RequestedAction element is attached, and it carries SavedDocID
     * from the BankRecordID meta field once status is nonzero. Example: mode SAVE, status 2 and
     * showAllFields false give the element with SavedDocID and no common fields, while status 0
     * always adds the common fields. Any other mode name skips the block, so the element is not
     * attached and only the common fields are written.
     */
    public void appendRequestedAction(Document xml, String fieldTag, Element parentTag, String modeName, Boolean showAllFields) throws Exception {
        Element docTag = xml.createElement("RequestedAction");
        docTag.setAttribute("v", modeName);
        switch (modeName) {
            case "ACCEPTSIGN":
            case "SIGN":
            case "SIGN_GO":
            case "CONFIRM":
            case "SEND_NO_SIGN":
            case "SAVE":
                if (status != 0) {
                    docTag.setAttribute("SavedDocID", getMetaField("BankRecordID").getStringValue(""));
                }
                parentTag.appendChild(docTag);
                if (status != 0 && !showAllFields) {
                    return;
                }
                break;
        }
        appendCommonFields(xml, fieldTag, parentTag);
    }

    /**
     * добавление тэга запрашиваемого действия
     */
    public void appendActionDetails(Document xml, Element doc, String modeName, String savedDocId) {
        // The element is always attached with the given DocID. The note and signatures follow only
        // for PC_INTERNAL_CHECK, DATAFORSIGN and SIGNATURE.
        Element docTag = xml.createElement("RequestedAction");
        docTag.setAttribute("v", modeName);
        docTag.setAttribute("DocID", savedDocId);
        doc.appendChild(docTag);

        switch (modeName) {
            case "PC_INTERNAL_CHECK":
            case "DATAFORSIGN":
            case "SIGNATURE":
                appendOptionalFields(xml, doc);
                break;
        }
    }

    public String getBranchBankRecordID() {
        return branchBankRecordId;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCustomerBankRecordID() {
        return customerBankRecordId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public Long getDocumentDate() {
        return documentDate;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only 200001 counts as full. setFull writes 200001 for true and 200002 for false, and any
     * other stored value reads as not full.
     */
    public boolean isFull() {
        return fullMode == 200001;
    }

    public void setBranchBankRecordID(String value) {
        branchBankRecordId = value;
        setFieldValue("BranchBankRecordID", value);
    }

    public void setBranchId(int value) {
        branchId = value;
        setFieldValue("Branch_ID", value);
    }

    public void setCustomerBankRecordID(String value) {
        customerBankRecordId = value;
        setFieldValue("CustomerBankRecordID", value);
    }

    public void setCustomerId(int value) {
        customerId = value;
        setFieldValue("Customer_ID", value);
    }

    public void setDocumentDate(Long value) {
        documentDate = value;
        setFieldValue("DocumentDate", value);
    }

    public void setDocumentNumber(String value) {
        documentNumber = value;
        setFieldValue("DocumentNumber", value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTypeName() {
        // Uses the runtime class, so a subclass instance reports its own simple name, such as
        // "BasePayDocument".
        return getClass().getSimpleName();
    }

    /**
     * The value of the named meta field as text, null when the structure has no such field.
     */
    public String getFieldValue(String fieldName) {
        BaseMetaField field = getMetaField(fieldName);
        return field != null ? field.getStringValue(null) : null;
    }

    public void setMobileSignatures(String value) {
        mobileSignatures = value;
        setFieldValue("MobileSignatures", value);
    }

    public void setFull(boolean value) {
        fullMode = value ? 200001 : 200002;
        setFieldValue("Full", fullMode);
    }

    @Override
    public Element createField(Document xml, String key, String value, String fieldTag) throws Exception {
        // The element carries the key as attribute n and the value as v; for example
        // createField(xml, "Status", "3", "f") gives <f n="Status" v="3"/>. A null value throws an
        // Exception naming the key instead of returning the element.
        Element item = xml.createElement(fieldTag);
        item.setAttribute("n", key);
        item.setAttribute("v", value);
        if (value == null) {
            throw new Exception("Null on >" + key);
        }
        return item;
    }

    public void setStatus(int value) {
        status = value;
        setFieldValue("Status", value);
    }


    /**
     * Names match case-insensitively. An unknown name gives "", and the date is formatted as
     * dd.MM.yyyy, or "" while there is none.
     */
    public String getStrValueByFieldName(String name) {
        // Numeric fields come back as decimal text, so the default customer ID gives "-1"; string
        // fields may come back as null.
        if (name.equalsIgnoreCase("BankRecordID"))
            return bankRecordId;
        else if (name.equalsIgnoreCase("CustomerBankRecordID"))
            return customerBankRecordId;
        else if (name.equalsIgnoreCase("BranchBankRecordID"))
            return branchBankRecordId;
        else if (name.equalsIgnoreCase("Customer_ID"))
            return Integer.toString(customerId);
        else if (name.equalsIgnoreCase("Branch_ID"))
            return Integer.toString(branchId);
        else if (name.equalsIgnoreCase("Status"))
            return Integer.toString(status);
        else if (name.equalsIgnoreCase("DocumentNumber"))  //как строка
            return documentNumber;
        else if (name.equalsIgnoreCase("DocumentDate"))
            return documentDate == null ? "" : DateUtils.formatDate(documentDate, "dd.MM.yyyy");
        else if (name.equalsIgnoreCase("MobileSignatures"))
            return mobileSignatures;
        return "";
    }

    /**
     * Unlike the other setters, this one keeps the note only in its field and does not mirror it
     * into a meta field. The note therefore reaches other code through the parcel and the XML "u"
     * element.
     */
    public void setNote(String value) {
        note = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(customerBankRecordId);
        dest.writeString(branchBankRecordId);
        dest.writeInt(customerId);
        dest.writeInt(branchId);
        dest.writeInt(status);
        dest.writeInt(fullMode);
        dest.writeString(documentNumber);
        dest.writeValue(documentDate);
        dest.writeString(mobileSignatures);
        dest.writeString(note);
    }

    /**
     * Always rebuilds a plain BaseDocument; a subclass needs its own CREATOR to keep its extra
     * fields.
     */
    public static final Creator<BaseDocument> CREATOR = new Creator<BaseDocument>() {
        @Override
        public BaseDocument createFromParcel(Parcel in) {
            return new BaseDocument(in);
        }

        @Override
        public BaseDocument[] newArray(int size) {
            return new BaseDocument[size];
        }
    };

    @Override
    public boolean setFieldValue(String fieldName, Object value) {
        // The base versions run first and store the value in the meta field; a true result means
        // they handled a name of their own. Otherwise this class rereads its own field from the
        // meta field's stored value, after any conversion. The result is true only when the base
        // versions handled the name, so a subclass override goes on to its own names otherwise.
        if (super.setFieldValue(fieldName, value))
            return true;

        BaseAbstractField field = getMetaField(fieldName);
        // With no meta field of that name nothing is stored, and the Java field keeps the value
        // its setter assigned.
        if (field == null)
            return false;

        switch (fieldName) {
            case "CustomerBankRecordID":
                customerBankRecordId = (String) field.getValue();
                break;
            case "BranchBankRecordID":
                branchBankRecordId = (String) field.getValue();
                break;
            case "DocumentDate":
                // Fallbacks when the meta field holds no usable value: null for the date, 0 for
                // status and IDs, and 200001 (full) for the mode.
                documentDate = field.getLongValue(null);
                break;
            case "DocumentNumber":
                documentNumber = (String) field.getValue();
                break;
            case "Status":
                status = field.getIntValue(0);
                break;
            case "Branch_ID":
                branchId = field.getIntValue(0);
                break;
            case "Full":
                fullMode = field.getIntValue(200001);
                break;
            case "Customer_ID":
                customerId = field.getIntValue(0);
                break;
            case "MobileSignatures":
                mobileSignatures = (String) field.getValue();
                break;
            // Names not listed here, such as subclass fields, leave every field in this class
            // unchanged.
            default:
                return false;
        }
        return false;
    }
}
