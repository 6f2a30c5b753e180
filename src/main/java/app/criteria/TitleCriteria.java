/*
 * Holds four string filters (scope, period, code and title) with chained setters, reset() and a
 * fingerprint() over all four.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class TitleCriteria {
    private String scope;
    private String period;
    private String code;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public int fingerprint() {
        return Objects.hash(this.scope, this.period, this.code, this.title);
    }

    public String getPeriod() {
        return this.period;
    }

    public String getScope() {
        return this.scope;
    }

    public String getCode() {
        return this.code;
    }

    public TitleCriteria reset() {
        // scope resets to lower-case all, unlike the upper-case ALL used by the other criteria
        // here. String equality is case-sensitive, so the two are different values and hash
        // differently.
        this.scope = "all";
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.code = null;
        this.title = null;
        return this;
    }

    public TitleCriteria setTitle(String value) {
        this.title = value;
        return this;
    }

    public TitleCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public TitleCriteria setScope(String value) {
        this.scope = value;
        return this;
    }

    public TitleCriteria setCode(String value) {
        this.code = value;
        return this;
    }
}
