/*
 * Holds the filter settings for a document list. The direction flags incoming and forBank are
 * fixed at construction, and fluent setters change the string filters. No constructor calls
 * reset(), so a new instance has null strings and active false until reset() runs; call reset()
 * before reading defaults, then chain setters. fingerprint() folds the filters into one int so two
 * states can be compared cheaply. The active flag is not one of its inputs, so toggling it alone
 * leaves the fingerprint unchanged.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class DocumentCriteria {
    /**
     * Set only by setActive and cleared by reset(); not hashed by fingerprint().
     */
    private boolean active;
    private String docType;
    private String direction;
    private String periodFrom;
    private String counterparty;
    private String account;
    private String periodTo;
    private String owner;
    private String recipient;
    private String periodUnit;
    private String reason;
    private String remark;
    private String level;
    /**
     * Final and chosen at construction; reset() reads it to pick the default docType and
     * direction.
     */
    private final boolean incoming;
    private final boolean forBank;

    public DocumentCriteria(boolean incoming, boolean forBank) {
        this.incoming = incoming;
        this.forBank = forBank;
    }

    public DocumentCriteria setActive(boolean value) {
        this.active = value;
        return this;
    }

    public DocumentCriteria setLevel(String value) {
        this.level = value;
        return this;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getDocType() {
        return this.docType;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getPeriodUnit() {
        return this.periodUnit;
    }

    public String getReason() {
        return this.reason;
    }

    public String getAccount() {
        return this.account;
    }

    public String getPeriodFrom() {
        return this.periodFrom;
    }

    public String getCounterparty() {
        return this.counterparty;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public String getPeriodTo() {
        return this.periodTo;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getLevel() {
        return this.level;
    }

    /**
     * Objects.hash starts at 1 and computes 31*h plus each element's hash, so argument order
     * matters and null fields add 0. The two booleans hash as 1231 for true and 1237 for false.
     */
    public int fingerprint() {
        return Objects.hash(this.incoming, this.forBank, this.docType, this.direction, this.periodFrom, this.counterparty, this.account, this.periodTo, this.owner, this.recipient, this.periodUnit, this.reason, this.remark, this.level);
    }

    public boolean isIncoming() {
        return this.incoming;
    }

    public boolean isForBank() {
        return this.forBank;
    }

    public boolean isActive() {
        return this.active;
    }

    public DocumentCriteria reset() {
        // With incoming true, reset gives docType FreeDocFromBank and direction ALL; with false,
        // FreeDocToBank and OUTGOING. forBank plays no part in reset.
        this.docType = this.incoming ? "FreeDocFromBank" : "FreeDocToBank";
        this.direction = this.incoming ? "ALL" : "OUTGOING";
        this.active = false;
        // periodFrom, periodTo and periodUnit all start as the string form of
        // PeriodField.PeriodType.PERIOD.
        this.periodFrom = PeriodField.PeriodType.PERIOD.toString();
        this.counterparty = null;
        this.account = null;
        this.periodTo = PeriodField.PeriodType.PERIOD.toString();
        this.owner = null;
        this.recipient = null;
        this.periodUnit = PeriodField.PeriodType.PERIOD.toString();
        this.reason = null;
        this.remark = null;
        // level resets to the string "0", not to null.
        this.level = "0";
        return this;
    }

    public DocumentCriteria setDirection(String value) {
        this.direction = value;
        return this;
    }

    public DocumentCriteria setDocType(String value) {
        this.docType = value;
        return this;
    }

    public DocumentCriteria setRemark(String value) {
        this.remark = value;
        return this;
    }

    public DocumentCriteria setPeriodUnit(String value) {
        this.periodUnit = value;
        return this;
    }

    public DocumentCriteria setReason(String value) {
        this.reason = value;
        return this;
    }

    public DocumentCriteria setAccount(String value) {
        this.account = value;
        return this;
    }

    public DocumentCriteria setPeriodFrom(String value) {
        this.periodFrom = value;
        return this;
    }

    public DocumentCriteria setCounterparty(String value) {
        this.counterparty = value;
        return this;
    }

    public DocumentCriteria setRecipient(String value) {
        this.recipient = value;
        return this;
    }

    public DocumentCriteria setPeriodTo(String value) {
        this.periodTo = value;
        return this;
    }

    public DocumentCriteria setOwner(String value) {
        this.owner = value;
        return this;
    }
}
