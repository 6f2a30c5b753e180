/*
 * Holds an int kind and string filters including a tag, with chained setters, reset() and a
 * fingerprint() over all six fields. reset() seeds kind from AccountUtils.getCurrentAccountId()
 * and sets period to the PERIOD string.
 */
package app.criteria;

import app.account.AccountUtils;
import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class StatusCriteria {
    private int kind;
    private String period;
    private String status;
    private String code;
    private String note;
    private String tag;

    public int getKind() {
        return this.kind;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * With kind 5 and all strings null, the hash is 36 after kind, then multiplied by 31 five
     * times, giving 1030649436.
     */
    public int fingerprint() {
        return Objects.hash(this.kind, this.period, this.status, this.code, this.note, this.tag);
    }

    public String getTag() {
        return this.tag;
    }

    public String getNote() {
        return this.note;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getStatus() {
        return this.status;
    }

    public StatusCriteria reset() {
        // The account id is read each time reset() runs, so calling reset() again after the
        // current account changes gives a different kind.
        this.kind = AccountUtils.getCurrentAccountId();
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.status = null;
        this.code = null;
        this.note = null;
        this.tag = null;
        return this;
    }

    public StatusCriteria setKind(int value) {
        this.kind = value;
        return this;
    }

    public StatusCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public StatusCriteria setTag(String value) {
        this.tag = value;
        return this;
    }

    public StatusCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public StatusCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public StatusCriteria setStatus(String value) {
        this.status = value;
        return this;
    }
}
