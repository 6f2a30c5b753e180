/*
 * Holds two independent sets of filter values, one for account restrictions and one for filings,
 * plus the seizureType that selects between them. The plain getters (getStartDate, getEndDate,
 * getMinAmount, getMaxAmount) read whichever set seizureType picks, while the prefixed getters and
 * setters always reach one set directly. reset() puts both sets back to defaults and picks the
 * type from the restrictions flag. fingerprint and getRequestKey hash the restriction side and the
 * filing side separately, so each list can tell whether its own filter changed.
 */
package app.criteria;

import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

/**
 * Filter of the account restrictions (seizure type "accountseizure") and card index
 * ("warningcard") lists. Each type keeps its own values; the plain getters answer for the
 * current type. Setters used in a chain return this.
 */
public class SeizureRequest {
    /**
     * Fixed at construction; reset reads it to pick the starting type.
     */
    private final boolean restrictionsEnabled;
    /**
     * Stored only to be reported by isFilingsEnabled; reset does not consult it.
     */
    private final boolean filingsEnabled;
    private String seizureType;
    private int accountId;

    private String restrictionPeriodType;
    private String restrictionStartDate;
    private String restrictionEndDate;
    private String restrictionActionSign;
    private String restrictionMinAmount;
    private String restrictionMaxAmount;
    private String restrictionNumber;
    private String wholeSeizures;

    private String filingType;
    private String filingPeriodType;
    private String filingStartDate;
    private String filingEndDate;
    private String filingDocumentType;
    private String filingMinAmount;
    private String filingMaxAmount;
    private String filingNumber;
    private String filingAccept;

    /**
     * Does not call reset, so every field stays null until reset runs, and a null seizureType
     * makes the plain getters read the filing values.
     */
    public SeizureRequest(boolean restrictionsEnabled, boolean filingsEnabled) {
        this.restrictionsEnabled = restrictionsEnabled;
        this.filingsEnabled = filingsEnabled;
    }

    public SeizureRequest reset() {
        // The type depends on restrictionsEnabled alone, so with restrictions off it becomes
        // "warningcard" even when filingsEnabled is also false.
        seizureType = restrictionsEnabled ? "accountseizure" : "warningcard";
        restrictionPeriodType = PeriodField.PeriodType.PERIOD.toString();
        restrictionStartDate = null;
        restrictionEndDate = null;
        restrictionActionSign = null;
        restrictionMinAmount = null;
        restrictionMaxAmount = null;
        restrictionNumber = null;
        // wholeSeizures is the one value reset gives a non-null default besides the type and the
        // two period types.
        wholeSeizures = "0";
        filingType = null;
        filingPeriodType = PeriodField.PeriodType.PERIOD.toString();
        filingStartDate = null;
        filingEndDate = null;
        filingDocumentType = null;
        filingMinAmount = null;
        filingMaxAmount = null;
        filingNumber = null;
        filingAccept = null;
        return this;
    }

    /**
     * Anything other than exactly "accountseizure", including null or "warningcard", counts as the
     * filing side.
     */
    private boolean isRestrictions() {
        return "accountseizure".equals(seizureType);
    }

    public boolean isRestrictionsEnabled() {
        return restrictionsEnabled;
    }

    public boolean isFilingsEnabled() {
        return filingsEnabled;
    }

    public String getSeizureType() {
        return seizureType;
    }

    /**
     * Takes any string unchecked; a value other than "accountseizure" routes the plain getters to
     * the filing values.
     */
    public void setSeizureType(String seizureType) {
        this.seizureType = seizureType;
    }

    /**
     * getFilterType, getFormType and getRequestSource all return the same seizureType.
     */
    public String getFilterType() {
        return seizureType;
    }

    public String getFormType() {
        return seizureType;
    }

    public String getRequestSource() {
        return seizureType;
    }

    public int getAccountId() {
        return accountId;
    }

    public SeizureRequest setAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    /**
     * For example, with type "warningcard" and only restrictionStartDate set, this returns
     * filingStartDate, which is still null.
     */
    public String getStartDate() {
        return isRestrictions() ? restrictionStartDate : filingStartDate;
    }

    public String getEndDate() {
        return isRestrictions() ? restrictionEndDate : filingEndDate;
    }

    public String getMinAmount() {
        return isRestrictions() ? restrictionMinAmount : filingMinAmount;
    }

    public String getMaxAmount() {
        return isRestrictions() ? restrictionMaxAmount : filingMaxAmount;
    }

    /**
     * Unlike the getters above, this and the next four ignore seizureType and always read one
     * side.
     */
    public String getActionSymptom() {
        return restrictionActionSign;
    }

    public String getAllAccountFunds() {
        return wholeSeizures;
    }

    public String getDocumentType() {
        return filingDocumentType;
    }

    public String getAcceptState() {
        return filingAccept;
    }

    public String getFilingType() {
        return filingType;
    }

    /**
     * Hashes accountId and the restriction fields only; seizureType and the filing values leave it
     * unchanged.
     */
    public int fingerprint() {
        return Objects.hash(accountId, restrictionPeriodType, restrictionStartDate, restrictionEndDate,
                restrictionActionSign, restrictionMinAmount, restrictionMaxAmount, restrictionNumber, wholeSeizures);
    }

    /**
     * Filing-side counterpart of fingerprint, with filingType included and seizureType left out.
     */
    public int getRequestKey() {
        return Objects.hash(accountId, filingType, filingPeriodType, filingStartDate, filingEndDate,
                filingDocumentType, filingMinAmount, filingMaxAmount, filingNumber, filingAccept);
    }

    /**
     * Direct accessors for each side, usable whatever seizureType is; the setters return void and
     * cannot be chained.
     */
    public String getRestrictionPeriodType() { return restrictionPeriodType; }
    public void setRestrictionPeriodType(String value) { restrictionPeriodType = value; }
    public String getRestrictionStartDate() { return restrictionStartDate; }
    public void setRestrictionStartDate(String value) { restrictionStartDate = value; }
    public String getRestrictionEndDate() { return restrictionEndDate; }
    public void setRestrictionEndDate(String value) { restrictionEndDate = value; }
    public String getRestrictionActionSign() { return restrictionActionSign; }
    public void setRestrictionActionSign(String value) { restrictionActionSign = value; }
    public String getRestrictionMinAmount() { return restrictionMinAmount; }
    public void setRestrictionMinAmount(String value) { restrictionMinAmount = value; }
    public String getRestrictionMaxAmount() { return restrictionMaxAmount; }
    public void setRestrictionMaxAmount(String value) { restrictionMaxAmount = value; }
    public String getRestrictionNumber() { return restrictionNumber; }
    public void setRestrictionNumber(String value) { restrictionNumber = value; }
    public String getWholeSeizures() { return wholeSeizures; }
    public void setWholeSeizures(String value) { wholeSeizures = value; }

    public String getFilingPeriodType() { return filingPeriodType; }
    public void setFilingPeriodType(String value) { filingPeriodType = value; }
    public String getFilingStartDate() { return filingStartDate; }
    public void setFilingStartDate(String value) { filingStartDate = value; }
    public String getFilingEndDate() { return filingEndDate; }
    public void setFilingEndDate(String value) { filingEndDate = value; }
    public String getFilingDocumentType() { return filingDocumentType; }
    public void setFilingDocumentType(String value) { filingDocumentType = value; }
    public String getFilingMinAmount() { return filingMinAmount; }
    public void setFilingMinAmount(String value) { filingMinAmount = value; }
    public String getFilingMaxAmount() { return filingMaxAmount; }
    public void setFilingMaxAmount(String value) { filingMaxAmount = value; }
    public String getFilingNumber() { return filingNumber; }
    public void setFilingNumber(String value) { filingNumber = value; }
    public String getFilingAccept() { return filingAccept; }
    public void setFilingAccept(String value) { filingAccept = value; }
}
