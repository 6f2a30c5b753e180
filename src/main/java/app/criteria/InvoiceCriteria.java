/*
 * Holds invoice list filters in one mutable object. Each setter stores its value and returns this
 * so calls chain, and reset() puts every field back to a fixed default. fingerprint() reduces all
 * sixteen fields to a single int. Only the implicit no-argument constructor exists, so a new
 * instance has null strings and count 0 until reset() runs. No value is validated: setters accept
 * null, and amount and date are kept as plain strings with no parsing.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class InvoiceCriteria {
    private String documentType;
    /**
     * The only int filter; reset() sets it to 0 and fingerprint() includes it like the strings.
     */
    private int count;
    private String number;
    private String date;
    private String periodFrom;
    private String periodTo;
    private String status;
    private String sender;
    private String receiver;
    private String bank;
    private String account;
    private String periodUnit;
    private String currency;
    private String amount;
    private String note;
    private String comment;

    public int getCount() {
        return this.count;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getComment() {
        return this.comment;
    }

    public String getNote() {
        return this.note;
    }

    public String getAccount() {
        return this.account;
    }

    public String getBank() {
        return this.bank;
    }

    public String getPeriodUnit() {
        return this.periodUnit;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getStatus() {
        return this.status;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public String getSender() {
        return this.sender;
    }

    public String getDate() {
        return this.date;
    }

    public String getNumber() {
        return this.number;
    }

    public String getPeriodFrom() {
        return this.periodFrom;
    }

    public String getPeriodTo() {
        return this.periodTo;
    }

    public String getDocumentType() {
        return this.documentType;
    }

    /**
     * Every field takes part, in declaration order. Objects.hash computes 31*h plus each element's
     * hash starting from 1, so swapping two values such as sender and receiver usually changes the
     * result. A count of 0 and a null string both add 0 at their position.
     */
    public int fingerprint() {
        return Objects.hash(this.documentType, this.count, this.number, this.date, this.periodFrom, this.periodTo, this.status, this.sender, this.receiver, this.bank, this.account, this.periodUnit, this.currency, this.amount, this.note, this.comment);
    }

    public InvoiceCriteria reset() {
        // reset() restores documentType to OutgoingInvoice whatever it held before.
        this.documentType = "OutgoingInvoice";
        this.count = 0;
        this.number = null;
        this.date = null;
        // Only periodFrom and periodUnit reset to the PERIOD string; periodTo goes back to null,
        // so after reset the start is non-null and the end is null.
        this.periodFrom = PeriodField.PeriodType.PERIOD.toString();
        this.periodTo = null;
        this.status = null;
        this.sender = null;
        this.receiver = null;
        this.bank = null;
        this.account = null;
        this.periodUnit = PeriodField.PeriodType.PERIOD.toString();
        this.currency = null;
        this.amount = null;
        this.note = null;
        this.comment = null;
        return this;
    }

    public InvoiceCriteria setCount(int value) {
        this.count = value;
        return this;
    }

    public InvoiceCriteria setAmount(String value) {
        this.amount = value;
        return this;
    }

    public InvoiceCriteria setComment(String value) {
        this.comment = value;
        return this;
    }

    public InvoiceCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public InvoiceCriteria setAccount(String value) {
        this.account = value;
        return this;
    }

    public InvoiceCriteria setBank(String value) {
        this.bank = value;
        return this;
    }

    public InvoiceCriteria setPeriodUnit(String value) {
        this.periodUnit = value;
        return this;
    }

    public InvoiceCriteria setCurrency(String value) {
        this.currency = value;
        return this;
    }

    public InvoiceCriteria setStatus(String value) {
        this.status = value;
        return this;
    }

    public InvoiceCriteria setReceiver(String value) {
        this.receiver = value;
        return this;
    }

    public InvoiceCriteria setSender(String value) {
        this.sender = value;
        return this;
    }

    public InvoiceCriteria setDate(String value) {
        this.date = value;
        return this;
    }

    public InvoiceCriteria setNumber(String value) {
        this.number = value;
        return this;
    }

    public InvoiceCriteria setPeriodFrom(String value) {
        this.periodFrom = value;
        return this;
    }

    public InvoiceCriteria setPeriodTo(String value) {
        this.periodTo = value;
        return this;
    }

    public InvoiceCriteria setDocumentType(String value) {
        this.documentType = value;
        return this;
    }
}
