/*
 * Holds three string keys (owner, reference and detail) with chained setters and a reset() that
 * sets all three to null. It has no fingerprint(), so a change can only be detected by comparing
 * the getters.
 */
package app.criteria;

public class ReferenceCriteria {
    private String owner;
    private String reference;
    private String detail;

    public String getReference() {
        return this.reference;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getOwner() {
        return this.owner;
    }

    public ReferenceCriteria reset() {
        this.owner = null;
        this.reference = null;
        this.detail = null;
        return this;
    }

    public ReferenceCriteria setReference(String value) {
        this.reference = value;
        return this;
    }

    public ReferenceCriteria setDetail(String value) {
        this.detail = value;
        return this;
    }

    public ReferenceCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }
}
