/*
 * Holds paging and string filters for an ordered list: offset, page, limit and priority are ints,
 * and the rest are strings. Every setter except setPage returns this for chaining. reset()
 * restores defaults and fingerprint() hashes all eleven fields.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class OrderedCriteria {
    private int offset;
    private int page;
    private String owner;
    private String scope;
    private int limit;
    private String period;
    private String code;
    private String title;
    private String note;
    private String tag;
    private int priority;

    public String getScope() {
        return this.scope;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * page and offset both take part, so moving to another page changes the fingerprint even when
     * no filter text changed.
     */
    public int fingerprint() {
        return Objects.hash(this.offset, this.page, this.owner, this.scope, this.limit, this.period, this.code, this.title, this.note, this.tag, this.priority);
    }

    public String getTag() {
        return this.tag;
    }

    public String getNote() {
        return this.note;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getPeriod() {
        return this.period;
    }

    public int getPage() {
        return this.page;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getCode() {
        return this.code;
    }

    public int getLimit() {
        return this.limit;
    }

    public OrderedCriteria reset() {
        this.offset = 0;
        this.page = 0;
        this.owner = null;
        // scope resets to upper-case ALL and limit to -1, while period gets the PERIOD string.
        this.scope = "ALL";
        this.limit = -1;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.code = null;
        this.title = null;
        this.note = null;
        this.tag = null;
        this.priority = 0;
        return this;
    }

    public OrderedCriteria setScope(String value) {
        this.scope = value;
        return this;
    }

    public OrderedCriteria setTitle(String value) {
        this.title = value;
        return this;
    }

    public OrderedCriteria setTag(String value) {
        this.tag = value;
        return this;
    }

    public OrderedCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public OrderedCriteria setOffset(int value) {
        this.offset = value;
        return this;
    }

    public OrderedCriteria setPriority(int value) {
        this.priority = value;
        return this;
    }

    public OrderedCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    /**
     * Returns nothing, so it cannot sit inside a setter chain and must be called as a separate
     * statement.
     */
    public void setPage(int value) {
        this.page = value;
    }

    public OrderedCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }

    public OrderedCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public OrderedCriteria setLimit(int value) {
        this.limit = value;
        return this;
    }
}
