/*
 * Stores a payment counterparty as plain Java fields: account and bank details, tax and
 * classification codes, contacts, branch and customer ids, two flags and traffic-light status
 * text. Values arrive one column at a time through setStringValue, setLongValue and setIntValue,
 * whose names match the keys toDictionaryValues writes, and getFieldType marks which of those
 * columns are long or boolean. buildFieldMap exposes a five-column display subset. The private
 * Parcel constructor and writeToParcel carry every field, recordId included, in one fixed order
 * after the base state.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * Контрагент по платежу
 */

public class RemoteCorresp extends BaseDictionaryData {

    /**
     * recordId travels through the parcel but is neither written by toDictionaryValues nor set by
     * setStringValue.
     */
    private String recordId;

    /**
     * Stored and looked up under the column name Account rather than AccountNumber, in
     * toDictionaryValues, buildFieldMap and setStringValue alike.
     */
    private String accountNumber;
    private String address;
    private String bic;
    private String bankName;
    private String bankPlace;
    private String bankPlaceType;
    private String bankType;
    private String corrAccount;
    private String ground;
    private String inn;
    private String nameShort;
    private String okonh;
    private String okpo;
    private String operType;
    /**
     * The PaymentUregent column uses this same spelling in toDictionaryValues and setStringValue,
     * so a lookup with a differently spelled name would not reach this field.
     */
    private String paymentUregent;
    private String propertyType;
    private String remark;
    private String sendType;
    private String fiscalReasonCode;
    /**
     * Both ids are primitive longs written as the Branch_ID and Customer_ID columns and set only
     * through setLongValue or their direct setters.
     */
    private long branchId;
    private long customerId;
    private String kbe;
    private String legalAddress;
    private String email;
    private String phone;
    /**
     * Written as the IsBudget and IsConfirmed columns and set from integers in setIntValue, where
     * only the value 1 counts as true.
     */
    private boolean budget;
    private boolean confirmed;
    /**
     * Traffic-light fields are plain strings passed through to the dictionary and parcel
     * unchanged.
     */
    private String trafficLightColorCode;
    private String trafficLightShortReportText;
    
    /**
     * Leaves every string null, both ids 0 and both flags false until setters or the typed
     * setValue methods fill them.
     */
    public RemoteCorresp() {
    }

    /**
     * Reads the base state first, then this class's fields in exactly the order writeToParcel
     * writes them; adding a field means adding it at the same position in both methods.
     */
    private RemoteCorresp(Parcel in) {
        super(in);
        recordId = in.readString();
        accountNumber = in.readString();
        address = in.readString();
        bic = in.readString();
        bankName = in.readString();
        bankPlace = in.readString();
        bankPlaceType = in.readString();
        bankType = in.readString();
        corrAccount = in.readString();
        // fiscalReasonCode is read right after corrAccount, not in declaration order, because that
        // is where writeToParcel puts it.
        fiscalReasonCode = in.readString();
        ground = in.readString();
        inn = in.readString();
        nameShort = in.readString();
        okonh = in.readString();
        okpo = in.readString();
        operType = in.readString();
        paymentUregent = in.readString();
        propertyType = in.readString();
        remark = in.readString();
        sendType = in.readString();
        branchId = in.readLong();
        customerId = in.readLong();
        kbe = in.readString();
        legalAddress = in.readString();
        email = in.readString();
        phone = in.readString();
        // Flags come back from single bytes; only 1 gives true, matching the 1 or 0 that
        // writeToParcel writes.
        budget = in.readByte() == 1;
        confirmed = in.readByte() == 1;
        trafficLightColorCode = in.readString();
        trafficLightShortReportText = in.readString();
    }

    @Override
    public ContentValues toDictionaryValues() {
        super.toDictionaryValues();
        // Runs after the super call fills values, so the inherited ID key is removed from that map
        // before this class's columns are added.
        values.remove("ID");
        values.put("Account", accountNumber);
        values.put("Address", address);
        values.put("BIC", bic);
        values.put("BankName", bankName);
        values.put("BankPlace", bankPlace);
        values.put("BankPlaceType", bankPlaceType);
        values.put("BankType", bankType);
        values.put("CorrAccount", corrAccount);
        values.put("Ground", ground);
        values.put("INN", inn);
        values.put("NameShort", nameShort);
        values.put("OKONH", okonh);
        values.put("OKPO", okpo);
        values.put("OperType", operType);
        values.put("PaymentUregent", paymentUregent);
        values.put("PropertyType", propertyType);
        values.put("Remark", remark);
        values.put("SendType", sendType);
        values.put("FiscalReasonCode", fiscalReasonCode);
        // The two ids go in as long values, matching the int64 type getFieldType reports for these
        // column names.
        values.put("Branch_ID", branchId);
        values.put("Customer_ID", customerId);
        values.put("KBE", kbe);
        values.put("LegalAddress", legalAddress);
        values.put("Email", email);
        values.put("Phone", phone);
        // Adds a lower-cased copy of the short name beside the original, so "Alfa" in NameShort
        // gives "alfa" in NameShort_SR; this requires nameShort to be set, since toLowerCase is
        // called on it directly.
        values.put("NameShort_SR", nameShort.toLowerCase());
        // ContentValues stores the Java booleans as they are, and getFieldType reports both of
        // these columns as boolean.
        values.put("IsBudget", budget);
        values.put("IsConfirmed", confirmed);
        values.put("TrafficLightColorCode", trafficLightColorCode);
        values.put("TrafficLightShortReportText", trafficLightShortReportText);
        return values;
    }

    @Override
    public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
        // Only Account, BankName, CorrAccount, INN and NameShort can appear in the map, each
        // matched case-insensitively against the requested field names; any other requested field
        // is skipped.
        HashMap<String, String> map = new HashMap<String, String>();
        for (DictionaryField fieldMeta : dictionaryFields) {
            if (fieldMeta.getFieldName().equalsIgnoreCase("Account")) {
                map.put("Account", getAccountNumber());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("BankName")) {
                map.put("BankName", getBankName());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("CorrAccount")) {
                map.put("CorrAccount", getCorrAccount());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("INN")) {
                map.put("INN", getInn());
            } else if (fieldMeta.getFieldName().equalsIgnoreCase("NameShort")) {
                map.put("NameShort", getNameShort());
            }
        }

        // An empty map becomes null, so a request naming none of the five supported fields yields
        // null.
        return (map.size()>0 ? map : null);
    }

    @Override
    public int getFieldType(String fieldName) {
        // These four names are the columns toDictionaryValues writes as longs and booleans; every
        // other name takes the base class's type.
        if ("Customer_ID".equalsIgnoreCase(fieldName) || "Branch_ID".equalsIgnoreCase(fieldName)) {
            return 5; // int64
        } else if ("IsBudget".equalsIgnoreCase(fieldName) || "IsConfirmed".equalsIgnoreCase(fieldName)) {
            return 1; // boolean
        }
        return super.getFieldType(fieldName);
    }

    @Override
    public void setIntValue(String fieldName, Integer value) {
        if ("IsBudget".equalsIgnoreCase(fieldName)) {
            // A null value or anything other than 1 gives false, so 0 and 2 both clear the flag.
            budget = (value != null && value == 1);
        } else if ("IsConfirmed".equalsIgnoreCase(fieldName)) {
            confirmed = (value != null && value == 1);
        } else {
            super.setIntValue(fieldName, value);
        }
    }

    /**
     * The empty override means no base bindType logic runs for this class.
     */
    @Override
    protected void bindType(String typeId) {
        // Nothing to do
    }

    @Override
    public void setLongValue(String fieldName, Long value) {
        if ("Branch_ID".equalsIgnoreCase(fieldName)) {
            // value must be non-null here, because assigning it to the long field unboxes it.
            branchId = value;
        } else if ("Customer_ID".equalsIgnoreCase(fieldName)) {
            customerId = value;
        } else {
            super.setLongValue(fieldName, value);
        }
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        // Names are matched case-insensitively in this order, Version goes to setVersion, and any
        // unmatched name falls to the base class; Branch_ID, Customer_ID and the two flags are not
        // handled here but in setLongValue and setIntValue.
        if ("Account".equalsIgnoreCase(fieldName))
            accountNumber = value;
        else if ("Address".equalsIgnoreCase(fieldName))
            address = value;
        else if ("BIC".equalsIgnoreCase(fieldName))
            bic = value;
        else if ("BankName".equalsIgnoreCase(fieldName))
            bankName = value;
        else if ("BankPlace".equalsIgnoreCase(fieldName))
            bankPlace = value;
        else if ("BankPlaceType".equalsIgnoreCase(fieldName))
            bankPlaceType = value;
        else if ("BankType".equalsIgnoreCase(fieldName))
            bankType = value;
        else if ("CorrAccount".equalsIgnoreCase(fieldName))
            corrAccount = value;
        else if ("Ground".equalsIgnoreCase(fieldName))
            ground = value;
        else if ("INN".equalsIgnoreCase(fieldName))
            inn = value;
        else if ("NameShort".equalsIgnoreCase(fieldName))
            nameShort = value;
        else if ("OKONH".equalsIgnoreCase(fieldName))
            okonh = value;
        else if ("OKPO".equalsIgnoreCase(fieldName))
            okpo = value;
        else if ("OperType".equalsIgnoreCase(fieldName))
            operType = value;
        else if ("PaymentUregent".equalsIgnoreCase(fieldName))
            paymentUregent = value;
        else if ("PropertyType".equalsIgnoreCase(fieldName))
            propertyType = value;
        else if ("Remark".equalsIgnoreCase(fieldName))
            remark = value;
        else if ("SendType".equalsIgnoreCase(fieldName))
            sendType = value;
        else if ("FiscalReasonCode".equalsIgnoreCase(fieldName))
            fiscalReasonCode = value;
        else if ("KBE".equalsIgnoreCase(fieldName))
            kbe = value;
        else if ("LegalAddress".equalsIgnoreCase(fieldName))
            legalAddress = value;
        else if ("Email".equalsIgnoreCase(fieldName))
            email = value;
        else if ("Phone".equalsIgnoreCase(fieldName))
            phone = value;
        else if ("Version".equalsIgnoreCase(fieldName))
            setVersion(value);
        else if ("TrafficLightColorCode".equalsIgnoreCase(fieldName))
            trafficLightColorCode = value;
        else if ("TrafficLightShortReportText".equalsIgnoreCase(fieldName))
            trafficLightShortReportText = value;
        else
            super.setStringValue(fieldName, value);
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBic() {
        return bic;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankPlace() {
        return bankPlace;
    }

    public String getBankPlaceType() {
        return bankPlaceType;
    }

    public String getBankType() {
        return bankType;
    }

    public String getCorrAccount() {
        return corrAccount;
    }

    public String getEmail() {
        return email;
    }

    public String getFiscalReasonCode() {
        return fiscalReasonCode;
    }

    public String getInn() {
        return inn;
    }

    public String getLegalAddress() {
        return legalAddress;
    }

    public String getNameShort() {
        return nameShort;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getTrafficLightColorCode() {
        return trafficLightColorCode;
    }
    
    public String getTrafficLightShortReportText() {
        return trafficLightShortReportText;
    }

    public boolean isBudget() {
        return budget;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankPlace(String bankPlace) {
        this.bankPlace = bankPlace;
    }

    public void setBankPlaceType(String bankPlaceType) {
        this.bankPlaceType = bankPlaceType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public void setBudget(boolean budget) {
        this.budget = budget;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setCorrAccount(String corrAccount) {
        this.corrAccount = corrAccount;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFiscalReasonCode(String fiscalReasonCode) {
        this.fiscalReasonCode = fiscalReasonCode;
    }

    public void setGround(String ground) {
        this.ground = ground;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setKbe(String kbe) {
        this.kbe = kbe;
    }

    public void setLegalAddress(String legalAddress) {
        this.legalAddress = legalAddress;
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first, then recordId, the string fields, the two ids, more strings, the
        // two flags and the traffic-light text, in the same order the Parcel constructor reads
        // them.
        super.writeToParcel(dest, flags);
        dest.writeString(recordId);
        dest.writeString(accountNumber);
        dest.writeString(address);
        dest.writeString(bic);
        dest.writeString(bankName);
        dest.writeString(bankPlace);
        dest.writeString(bankPlaceType);
        dest.writeString(bankType);
        dest.writeString(corrAccount);
        dest.writeString(fiscalReasonCode);
        dest.writeString(ground);
        dest.writeString(inn);
        dest.writeString(nameShort);
        dest.writeString(okonh);
        dest.writeString(okpo);
        dest.writeString(operType);
        dest.writeString(paymentUregent);
        dest.writeString(propertyType);
        dest.writeString(remark);
        dest.writeString(sendType);
        dest.writeLong(branchId);
        dest.writeLong(customerId);
        dest.writeString(kbe);
        dest.writeString(legalAddress);
        dest.writeString(email);
        dest.writeString(phone);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (budget ? 1 : 0));
        dest.writeByte((byte) (confirmed ? 1 : 0));
        dest.writeString(trafficLightColorCode);
        dest.writeString(trafficLightShortReportText);
    }

    public void setOkonh(String okonh) {
        this.okonh = okonh;
    }

    public void setOkpo(String okpo) {
        this.okpo = okpo;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public void setPaymentUregent(String paymentUregent) {
        this.paymentUregent = paymentUregent;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public void setTrafficLightColorCode(String trafficLightColorCode) {
        this.trafficLightColorCode = trafficLightColorCode;
    }
    
    public void setTrafficLightShortReportText(String trafficLightShortReportText) {
        this.trafficLightShortReportText = trafficLightShortReportText;
    }


    /**
     * Android uses this creator to rebuild instances from a parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<RemoteCorresp> CREATOR = new Parcelable.Creator<RemoteCorresp>() {
        public RemoteCorresp createFromParcel(Parcel in) {
            return new RemoteCorresp(in);
        }

        public RemoteCorresp[] newArray(int size) {
            return new RemoteCorresp[size];
        }
    };

}
