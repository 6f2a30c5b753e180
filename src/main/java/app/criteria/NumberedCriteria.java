/*
 * Holds a paged filter with int level and offset plus string filters. Setters chain, reset()
 * restores defaults and fingerprint() hashes all eleven fields. Until reset() runs, level and
 * offset are 0 and every string is null.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class NumberedCriteria {
    /**
     * An int here, while the level fields in DocumentCriteria and LevelCriteria are strings.
     */
    private int level;
    private int offset;
    private String number;
    private String date;
    private String sender;
    private String currency;
    private String period;
    private String amount;
    private String note;
    private String owner;
    private String code;

    public int getOffset() {
        return this.offset;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * An empty string hashes to 0 just like null, so currency reset to "" and currency set to null
     * give the same fingerprint even though getCurrency() returns different values.
     */
    public int fingerprint() {
        return Objects.hash(this.level, this.offset, this.number, this.date, this.sender, this.currency, this.period, this.amount, this.note, this.owner, this.code);
    }

    public String getCode() {
        return this.code;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getSender() {
        return this.sender;
    }

    public int getLevel() {
        return this.level;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getNumber() {
        return this.number;
    }

    public String getDate() {
        return this.date;
    }

    public NumberedCriteria reset() {
        // reset() sets level to 2 and offset to 0.
        this.level = 2;
        this.offset = 0;
        this.number = null;
        this.date = null;
        this.sender = null;
        // currency resets to an empty string, not null, so after reset a null check on
        // getCurrency() does not detect the unset state.
        this.currency = "";
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.amount = null;
        this.note = null;
        this.owner = null;
        this.code = null;
        return this;
    }

    public NumberedCriteria setOffset(int value) {
        this.offset = value;
        return this;
    }

    public NumberedCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public NumberedCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public NumberedCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }

    public NumberedCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public NumberedCriteria setSender(String value) {
        this.sender = value;
        return this;
    }

    public NumberedCriteria setLevel(int value) {
        this.level = value;
        return this;
    }

    public NumberedCriteria setAmount(String value) {
        this.amount = value;
        return this;
    }

    public NumberedCriteria setCurrency(String value) {
        this.currency = value;
        return this;
    }

    public NumberedCriteria setNumber(String value) {
        this.number = value;
        return this;
    }

    public NumberedCriteria setDate(String value) {
        this.date = value;
        return this;
    }
}
