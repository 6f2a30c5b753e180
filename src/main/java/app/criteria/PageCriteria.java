/*
 * Holds paging and string filters: page and limit are ints and the rest are strings. It has
 * chained setters, reset() and a fingerprint() over all nine fields. A new instance has limit 0
 * and scope null until reset() sets limit to -1 and scope to ALL.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class PageCriteria {
    private int page;
    private String owner;
    private String scope;
    private int limit;
    private String period;
    private String reference;
    private String detail;
    private String label;
    private String remark;

    public int getPage() {
        return this.page;
    }

    public String getScope() {
        return this.scope;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Fields are hashed in declaration order, so swapping values between two string fields such as
     * owner and reference usually changes the result.
     */
    public int fingerprint() {
        return Objects.hash(this.page, this.owner, this.scope, this.limit, this.period, this.reference, this.detail, this.label, this.remark);
    }

    public String getRemark() {
        return this.remark;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getReference() {
        return this.reference;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Returns this so it can start a chain, for example new PageCriteria().reset().setPage(2),
     * which gives page 2 with the other defaults intact.
     */
    public PageCriteria reset() {
        this.page = 0;
        this.owner = null;
        this.scope = "ALL";
        this.limit = -1;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.reference = null;
        this.detail = null;
        this.label = null;
        this.remark = null;
        return this;
    }

    public PageCriteria setPage(int value) {
        this.page = value;
        return this;
    }

    public PageCriteria setScope(String value) {
        this.scope = value;
        return this;
    }

    public PageCriteria setDetail(String value) {
        this.detail = value;
        return this;
    }

    public PageCriteria setRemark(String value) {
        this.remark = value;
        return this;
    }

    public PageCriteria setLabel(String value) {
        this.label = value;
        return this;
    }

    public PageCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public PageCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }

    public PageCriteria setReference(String value) {
        this.reference = value;
        return this;
    }

    public PageCriteria setLimit(int value) {
        this.limit = value;
        return this;
    }
}
