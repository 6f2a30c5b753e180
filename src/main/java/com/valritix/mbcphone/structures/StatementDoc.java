/*
 * Plain data holder for one statement line: payer and receiver details, amount, fee, status, dates
 * and bank texts. Setters fill it from an answer and getters feed the display. It travels between
 * Android components as a Parcelable, so the constructor and writeToParcel must read and write
 * exactly the same fields in exactly the same order. Most string fields start as empty strings.
 * The exceptions are senderInfo and category, which start as null, and paymentType, which becomes
 * null for any code other than "01".
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class StatementDoc implements Parcelable {

    public static final Parcelable.Creator<StatementDoc> CREATOR = new Parcelable.Creator<StatementDoc>() {

        public StatementDoc createFromParcel(Parcel parcel) {
            return new StatementDoc(parcel);
        }

        public StatementDoc[] newArray(int size) {
            return new StatementDoc[size];
        }
    };

    private String identifier = "";
    private String recordId = "";
    /**
     * Nullable on purpose: null means no timestamp was set. It is parcelled with
     * writeValue/readValue so the null survives the round trip.
     */
    private Long dateTime = null;
    private double amount = 0.0d;
    private double fee = 0.0d;
    /**
     * Starts at 2 until setStatus overrides it; the code here gives the number no further meaning.
     */
    private int status = 2;
    private String title = "";
    private String receiverAccount = "";
    private String payerInn = "";
    private String kpp = "";
    private String receiverInn = "";
    private String message = "";
    private String documentNumber = "";
    private String payerName = "";

    private String bankCode = "";
    private String paymentType = "";
    private String currency = "";
    private String documentType = "";
    private String receiverBankName = "";
    private String corrAccount = "";
    private String payerAccount = "";
    private String receiverBic = "";
    private String dateCreated = "";
    /**
     * No initializer, so it stays null unless setSenderInfo is called. Parcel.writeString accepts
     * null.
     */
    private String senderInfo;

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Also starts as null. Note that it is parcelled right after bankCode, not in its declared
     * position.
     */
    private String category;

    private String additionalInfo = "";
    private String payerBic = "";
    private String bankMessage = "";
    private String bankName = "";
    private String executionDate = "";
    private String statusNote = "";
    private String reasonCode = "";
    private String reasonText = "";

    public StatementDoc() {
    }

    /**
     * Reads fields in the same sequence that writeToParcel writes them, which is not the
     * declaration order: category and senderInfo come straight after bankCode. Moving, adding or
     * removing a read without the matching write shifts every later field, and the failure shows
     * up as wrong values or a read past the data.
     */
    public StatementDoc(Parcel parcel) {
        this.identifier = parcel.readString();
        this.recordId = parcel.readString();
        // Long.class's loader is passed so readValue can rebuild a boxed Long or null.
        this.dateTime = (Long) parcel.readValue(Long.class.getClassLoader());
        this.amount = parcel.readDouble();
        this.fee = parcel.readDouble();
        this.status = parcel.readInt();
        this.title = parcel.readString();
        this.receiverAccount = parcel.readString();
        this.payerInn = parcel.readString();
        this.kpp = parcel.readString();
        this.receiverInn = parcel.readString();
        this.message = parcel.readString();
        this.documentNumber = parcel.readString();
        this.payerName = parcel.readString();
        this.bankCode = parcel.readString();
        this.category = parcel.readString();
        this.senderInfo = parcel.readString();
        this.paymentType = parcel.readString();
        this.currency = parcel.readString();
        this.documentType = parcel.readString();
        this.receiverBankName = parcel.readString();
        this.corrAccount = parcel.readString();
        this.payerAccount = parcel.readString();
        this.receiverBic = parcel.readString();
        this.dateCreated = parcel.readString();
        this.additionalInfo = parcel.readString();
        this.payerBic = parcel.readString();
        this.bankMessage = parcel.readString();
        this.bankName = parcel.readString();
        this.executionDate = parcel.readString();
        this.statusNote = parcel.readString();
        this.reasonCode = parcel.readString();
        this.reasonText = parcel.readString();
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getPayerBic() {
        return payerBic;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public String getBankName() {
        return bankName;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * An empty string leaves the previous amount (0.0 by default) untouched instead of resetting
     * it. A null argument throws NullPointerException on length(), and text such as "12,50" throws
     * NumberFormatException from Double.parseDouble. Example: "1500.75" gives 1500.75.
     */
    public void setAmount(String amount) {
        if (amount.length() > 0)
            this.amount = Double.parseDouble(amount);
    }

    /**
     * Same rules as setAmount: "" keeps the current fee, null or non-numeric text throws.
     */
    public void setFee(String fee) {
        if (fee.length() > 0)
            this.fee = Double.parseDouble(fee);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    public void setReceiverBic(String receiverBic) {
        this.receiverBic = receiverBic;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
    }

    public void setReceiverInn(String receiverInn) {
        this.receiverInn = receiverInn;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public void setPayerInn(String payerInn) {
        this.payerInn = payerInn;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public void setExecutionDate(String executionDate) {
        this.executionDate = executionDate;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setReceiverBankName(String receiverBankName) {
        this.receiverBankName = receiverBankName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCorrAccount(String corrAccount) {
        this.corrAccount = corrAccount;
    }

    public String getDocumentNumber() { return documentNumber; }

    /**
     * Translates the incoming code instead of storing it: "01" becomes "PaymentOrder", while any
     * other value, including null or "1", becomes null. getPaymentType therefore never returns the
     * raw code.
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = "01".equals(paymentType) ? "PaymentOrder" : null;
    }

    public double getAmount() {
        return amount;
    }

    public double getFee() {
        return fee;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPayerName() {
        return payerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getPayerAccount() {
        return payerAccount;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getReceiverBic() {
        return receiverBic;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setSenderInfo(String senderInfo) {
        this.senderInfo = senderInfo;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setPayerBic(String payerBic) {
        this.payerBic = payerBic;
    }

    public String getReceiverInn() {
        return receiverInn;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }

    public String getKpp() {
        return kpp;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPayerInn() {
        return payerInn;
    }

    public String getCurrency() {
        return currency;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonText() {
        return reasonText;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getReceiverBankName() {
        return receiverBankName;
    }

    public String getTitle() {
        return title;
    }

    public String getCorrAccount() {
        return corrAccount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getMessage() {
        return message;
    }

    public String getBankCode() {
        return bankCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(identifier);
        parcel.writeString(recordId);
        parcel.writeValue(dateTime);
        parcel.writeDouble(amount);
        parcel.writeDouble(fee);
        parcel.writeInt(status);
        parcel.writeString(title);
        parcel.writeString(receiverAccount);
        parcel.writeString(payerInn);
        parcel.writeString(kpp);
        parcel.writeString(receiverInn);
        parcel.writeString(message);
        parcel.writeString(documentNumber);
        parcel.writeString(payerName);
        parcel.writeString(bankCode);
        parcel.writeString(category);
        parcel.writeString(senderInfo);
        parcel.writeString(paymentType);
        parcel.writeString(currency);
        parcel.writeString(documentType);
        parcel.writeString(receiverBankName);
        parcel.writeString(corrAccount);
        parcel.writeString(payerAccount);
        parcel.writeString(receiverBic);
        parcel.writeString(dateCreated);
        parcel.writeString(additionalInfo);
        parcel.writeString(payerBic);
        parcel.writeString(bankMessage);
        parcel.writeString(bankName);
        parcel.writeString(executionDate);
        parcel.writeString(statusNote);
        parcel.writeString(reasonCode);
        parcel.writeString(reasonText);
    }

    /** Budget payment fields of a statement line; the statement answer carries none of them, so they stay empty. */
    public String getStat1256() {
        return "";
    }

    public String getOkatoCode() {
        return "";
    }

    public String getCbcCode() {
        return "";
    }

    public String getPayGrndParam() {
        return "";
    }

    public String getTaxPeriodParam1() {
        return "";
    }

    public String getTaxPeriodParam2() {
        return "";
    }

    public String getTaxPeriodParam3() {
        return "";
    }

    public String getDocNumParam2() {
        return "";
    }

    public String getDocDateParam1() {
        return "";
    }

    public String getDocDateParam2() {
        return "";
    }

    public String getDocDateParam3() {
        return "";
    }
}
