/*
 * Saved payment template: template metadata, payer and receiver details, bank details, amount,
 * document number and date, payment type, and a pay-by date. It is filled field by field through
 * setFieldValue, which maps wire field names to members and turns numeric text into numbers
 * through ValueParser. Getters expose the values, and the object moves between Android components
 * as a Parcelable whose constructor and writeToParcel share one field order.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.ValueParser;

public class Template implements Parcelable {

    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    /**
     * No defaults are set, so on a new Template the strings are null and the numbers are zero
     * until setFieldValue assigns them.
     */
    private String templateType;
    private String bankRecordId;
    private String customerBankRecordId;
    private String branchBankRecordId;
    private double amount;
    private String currCode;
    private String templateName;
    private String receiverAccount;
    private String inn;
    private String kpp;
    private int documentNumber;
    private long documentDate;
    private String receiver;
    private String payerAccount;
    private int paymentType;
    private String bic;
    private String bankName;
    private String corrAccount;
    private String receiverName;
    private String payerName;
    private String payerJurAddress;
    private String messageForPayer;
    private long payUpToDate;

    public Template() {
    }

    /**
     * Reads the same 23 values in the same order as writeToParcel. documentNumber and paymentType
     * are ints, and documentDate and payUpToDate are longs, so a type mismatch on either side
     * breaks the rest of the stream.
     */
    protected Template(Parcel in) {
        templateType = in.readString();
        bankRecordId = in.readString();
        customerBankRecordId = in.readString();
        branchBankRecordId = in.readString();
        amount = in.readDouble();
        currCode = in.readString();
        templateName = in.readString();
        receiverAccount = in.readString();
        inn = in.readString();
        kpp = in.readString();
        documentNumber = in.readInt();
        documentDate = in.readLong();
        receiver = in.readString();
        payerAccount = in.readString();
        paymentType = in.readInt();
        bic = in.readString();
        bankName = in.readString();
        corrAccount = in.readString();
        receiverName = in.readString();
        payerName = in.readString();
        payerJurAddress = in.readString();
        messageForPayer = in.readString();
        payUpToDate = in.readLong();
    }

    public double getAmount() {
        return amount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankRecordId() {
        return bankRecordId;
    }

    public String getBic() {
        return bic;
    }

    public String getCorrAccount() {
        return corrAccount;
    }

    public String getCurrCode() {
        return currCode;
    }

    public long getDocumentDate() {
        return documentDate;
    }

    public int getDocumentNumber() {
        return documentNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getMessageForPayer() {
        return messageForPayer;
    }

    public long getPayUpToDate() {
        return payUpToDate;
    }

    public String getPayerJurAddress() {
        return payerJurAddress;
    }

    public String getPayerName() {
        return payerName;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateType() {
        return templateType;
    }

    /**
     * Matching is exact and case-sensitive, because switch uses String.equals. Any name not listed
     * here is ignored without error, and a null name throws NullPointerException from the switch.
     * String values are stored as given.
     */
    public void setFieldValue(String name, String value) {
        switch (name) {
            case "TemplateType":
                templateType = value;
                break;
            case "BankRecordID":
                bankRecordId = value;
                break;
            case "CustomerBankRecordID":
                customerBankRecordId = value;
                break;
            case "BranchBankRecordID":
                branchBankRecordId = value;
                break;
            case "Amount":
                // The numeric fields pass a different second argument to ValueParser: Amount 0.0,
                // DocumentNumber -1, DocumentDate and PayUpToDate 0L, PaymentType 2.
                amount = ValueParser.asDouble(value, 0.0);
                break;
            case "CurrCode":
                currCode = value;
                break;
            case "TemplateName":
                templateName = value;
                break;
            case "ReceiverAccount":
                receiverAccount = value;
                break;
            case "INN":
                inn = value;
                break;
            case "KPP":
                kpp = value;
                break;
            case "DocumentNumber":
                documentNumber = ValueParser.asInt(value, -1);
                break;
            case "DocumentDate":
                documentDate = ValueParser.asLong(value, 0L);
                break;
            case "Receiver":
                receiver = value;
                break;
            case "PayerAccount":
                payerAccount = value;
                break;
            case "PaymentType":
                paymentType = ValueParser.asInt(value, 2);
                break;
            case "BIC":
                bic = value;
                break;
            case "BankName":
                bankName = value;
                break;
            case "CorrAccount":
                corrAccount = value;
                break;
            case "ReceiverName":
                receiverName = value;
                break;
            case "PayerName":
                payerName = value;
                break;
            case "PayerJurAddress":
                payerJurAddress = value;
                break;
            case "MessageForPayer":
                messageForPayer = value;
                break;
            case "PayUpToDate":
                payUpToDate = ValueParser.asLong(value, 0L);
                break;
        }
    }

    /**
     * The only setter besides setFieldValue, so the name can be changed without going through the
     * wire field names.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(templateType);
        parcel.writeString(bankRecordId);
        parcel.writeString(customerBankRecordId);
        parcel.writeString(branchBankRecordId);
        parcel.writeDouble(amount);
        parcel.writeString(currCode);
        parcel.writeString(templateName);
        parcel.writeString(receiverAccount);
        parcel.writeString(inn);
        parcel.writeString(kpp);
        parcel.writeInt(documentNumber);
        parcel.writeLong(documentDate);
        parcel.writeString(receiver);
        parcel.writeString(payerAccount);
        parcel.writeInt(paymentType);
        parcel.writeString(bic);
        parcel.writeString(bankName);
        parcel.writeString(corrAccount);
        parcel.writeString(receiverName);
        parcel.writeString(payerName);
        parcel.writeString(payerJurAddress);
        parcel.writeString(messageForPayer);
        parcel.writeLong(payUpToDate);
    }
}
