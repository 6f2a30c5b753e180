/*
 * Small filter holding an int kind and four strings, with chained setters, reset() and a
 * fingerprint() over all five fields. reset() seeds kind from AccountUtils.getCurrentAccountId(),
 * so the default reflects the account current when reset() is called; nothing here updates it
 * later.
 */
package app.criteria;

import app.account.AccountUtils;

import java.util.Objects;

public class KindCriteria {
    private int kind;
    private String period;
    private String status;
    private String code;
    private String note;

    public int getKind() {
        return this.kind;
    }

    public String getCode() {
        return this.code;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * With kind 5 and the rest null, the hash is 1*31+5=36, then 36 times 31 four times for the
     * nulls, giving 33246756.
     */
    public int fingerprint() {
        return Objects.hash(this.kind, this.period, this.status, this.code, this.note);
    }

    public String getPeriod() {
        return this.period;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Unlike most criteria here, period resets to null rather than to the PERIOD string.
     */
    public KindCriteria reset() {
        this.kind = AccountUtils.getCurrentAccountId();
        this.period = null;
        this.status = null;
        this.code = null;
        this.note = null;
        return this;
    }

    public KindCriteria setKind(int value) {
        this.kind = value;
        return this;
    }

    public KindCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public KindCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public KindCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public KindCriteria setStatus(String value) {
        this.status = value;
        return this;
    }
}
