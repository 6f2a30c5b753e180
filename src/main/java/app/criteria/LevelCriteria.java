/*
 * Holds filters for a paged list: offset and limit bound a window, and string filters narrow it.
 * Fluent setters change values, reset() restores defaults and fingerprint() detects a change of
 * state. A new instance has offset 0, limit 0 and null strings. reset() then sets limit to -1 and
 * the other defaults, so it should run before first use.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class LevelCriteria {
    private String typeCode;
    /**
     * reset() sets this to 0; setOffset stores whatever int it is given.
     */
    private int offset;
    private String number;
    private String date;
    private String receiver;
    private String sender;
    private String period;
    private String amount;
    private String note;
    /**
     * reset() sets -1; this class only stores and hashes the value and gives it no further
     * meaning.
     */
    private int limit;
    private String status;
    private String level;

    public int getOffset() {
        return this.offset;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * sender is hashed before receiver, which differs from the field order. Reordering these
     * arguments changes every fingerprint, so values computed before such a change would not match
     * values computed after it.
     */
    public int fingerprint() {
        return Objects.hash(this.typeCode, this.offset, this.number, this.date, this.sender, this.receiver, this.period, this.amount, this.note, this.limit, this.status, this.level);
    }

    public String getReceiver() {
        return this.receiver;
    }

    public String getSender() {
        return this.sender;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getTypeCode() {
        return this.typeCode;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getStatus() {
        return this.status;
    }

    public int getLimit() {
        return this.limit;
    }

    public String getNumber() {
        return this.number;
    }

    public String getDate() {
        return this.date;
    }

    public String getLevel() {
        return this.level;
    }

    public LevelCriteria reset() {
        // typeCode and level are held as strings, so the leading zero in 02 is part of the value
        // and 02 differs from 2.
        this.typeCode = "02";
        this.offset = 0;
        this.number = null;
        this.date = null;
        this.sender = null;
        this.receiver = null;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.amount = null;
        this.note = null;
        // After reset, limit is -1 and offset is 0.
        this.limit = -1;
        this.status = null;
        this.level = "2";
        return this;
    }

    public LevelCriteria setOffset(int value) {
        this.offset = value;
        return this;
    }

    public LevelCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public LevelCriteria setReceiver(String value) {
        this.receiver = value;
        return this;
    }

    public LevelCriteria setSender(String value) {
        this.sender = value;
        return this;
    }

    public LevelCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public LevelCriteria setTypeCode(String value) {
        this.typeCode = value;
        return this;
    }

    public LevelCriteria setAmount(String value) {
        this.amount = value;
        return this;
    }

    public LevelCriteria setStatus(String value) {
        this.status = value;
        return this;
    }

    public LevelCriteria setLimit(int value) {
        this.limit = value;
        return this;
    }

    public LevelCriteria setNumber(String value) {
        this.number = value;
        return this;
    }

    public LevelCriteria setDate(String value) {
        this.date = value;
        return this;
    }

    public LevelCriteria setLevel(String value) {
        this.level = value;
        return this;
    }
}
