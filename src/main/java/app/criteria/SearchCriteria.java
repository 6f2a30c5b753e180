/*
 * Holds search filters: name, title, code, note and tag strings plus an int kind and an int limit.
 * Setters chain, reset() restores defaults and fingerprint() hashes all eight fields.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class SearchCriteria {
    private String name;
    private String period;
    private String title;
    private String code;
    private String note;
    private String tag;
    private int kind;
    private int limit;

    public int getLimit() {
        return this.limit;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public int fingerprint() {
        return Objects.hash(this.name, this.period, this.title, this.code, this.note, this.tag, this.kind, this.limit);
    }

    public String getTag() {
        return this.tag;
    }

    public String getNote() {
        return this.note;
    }

    public int getKind() {
        return this.kind;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getTitle() {
        return this.title;
    }

    public SearchCriteria reset() {
        // name, title and code reset to empty strings, while note and tag reset to null. Both
        // forms hash to 0 in fingerprint(), but the getters return different values.
        this.name = "";
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.title = "";
        this.code = "";
        this.note = null;
        this.tag = null;
        // kind resets to 2 and limit to -1; before reset() both are 0 and every string is null.
        this.kind = 2;
        this.limit = -1;
        return this;
    }

    public SearchCriteria setLimit(int value) {
        this.limit = value;
        return this;
    }

    public SearchCriteria setName(String value) {
        this.name = value;
        return this;
    }

    public SearchCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public SearchCriteria setTag(String value) {
        this.tag = value;
        return this;
    }

    public SearchCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public SearchCriteria setKind(int value) {
        this.kind = value;
        return this;
    }

    public SearchCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public SearchCriteria setTitle(String value) {
        this.title = value;
        return this;
    }
}
