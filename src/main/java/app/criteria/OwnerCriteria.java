/*
 * Holds filters keyed by owner and reference, with an int page and an int depth. Setters chain,
 * reset() restores defaults and fingerprint() hashes all eleven fields. Before reset() every
 * string is null and depth and page are 0.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class OwnerCriteria {
    private String owner;
    private String reference;
    private String code;
    private String period;
    private String note;
    private String label;
    private String region;
    private String category;
    private int depth;
    private int page;
    private String status;

    public int getPage() {
        return this.page;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * "" and null both hash to 0, so note or label set to either gives the same fingerprint.
     */
    public int fingerprint() {
        return Objects.hash(this.owner, this.reference, this.code, this.period, this.note, this.label, this.region, this.category, this.depth, this.page, this.status);
    }

    public String getCategory() {
        return this.category;
    }

    public String getRegion() {
        return this.region;
    }

    public int getDepth() {
        return this.depth;
    }

    public String getPeriod() {
        return this.period;
    }

    public String getCode() {
        return this.code;
    }

    public String getNote() {
        return this.note;
    }

    public String getStatus() {
        return this.status;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getReference() {
        return this.reference;
    }

    public OwnerCriteria reset() {
        this.owner = null;
        this.reference = null;
        this.code = null;
        this.page = 0;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        // note and label reset to empty strings, while owner, reference, code, region and category
        // reset to null. After reset, getNote() and getLabel() return "" and the others return
        // null.
        this.note = "";
        this.label = "";
        this.region = null;
        this.category = null;
        // depth resets to 2 and status to the fixed code RCVD, so status is non-null after reset.
        this.depth = 2;
        this.status = "RCVD";
        return this;
    }

    public OwnerCriteria setPage(int value) {
        this.page = value;
        return this;
    }

    public OwnerCriteria setLabel(String value) {
        this.label = value;
        return this;
    }

    public OwnerCriteria setCategory(String value) {
        this.category = value;
        return this;
    }

    public OwnerCriteria setRegion(String value) {
        this.region = value;
        return this;
    }

    public OwnerCriteria setDepth(int value) {
        this.depth = value;
        return this;
    }

    public OwnerCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public OwnerCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public OwnerCriteria setNote(String value) {
        this.note = value;
        return this;
    }

    public OwnerCriteria setStatus(String value) {
        this.status = value;
        return this;
    }

    public OwnerCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }

    public OwnerCriteria setReference(String value) {
        this.reference = value;
        return this;
    }
}
