/*
 * Holds the account statement filter as mutable state. reset() restores the period, amount and
 * switch fields but keeps the customer, accounts and contractor data. getRequestKey combines every
 * field except contractorsOnly into one hash, with the arrays hashed by content. Only the setters
 * that return this can be chained; the void ones cannot.
 */
package app.criteria;

import java.util.Arrays;
import java.util.Objects;

/**
 * Filter of the account statement: account (or the accounts of a settlement with contractors),
 * period, amounts and the statement switches. Switch values are "0" or "1"; operation type "2" is
 * not set. Setters used in a chain return this.
 */
public class PaymentFilterParams {
    private String customerId;
    private int accountId;
    /**
     * A non-null array, even an empty one, makes isAllAccounts true.
     */
    private int[] accountIds;
    private String[] contractorsAccounts;
    private String[] contractorsBics;
    /**
     * Read back only through isSettlement and isSimplified, which both return it unchanged.
     */
    private boolean contractorsOnly;

    private String periodType;
    private String startDate;
    private String endDate;
    private String minAmount;
    private String maxAmount;
    private String receivers;
    private String operationType;
    private String paymentPurpose;
    private String onlyBudget;
    private String cardOperations;
    private String nationalEquivalent;
    private String revaluation;

    /**
     * Leaves customerId, accountId, accountIds, the contractor arrays and contractorsOnly
     * untouched, so a reset keeps the same account selection.
     */
    public PaymentFilterParams reset() {
        // PeriodField.PeriodType.PERIOD: a period picked by its dates
        periodType = "0";
        startDate = "";
        endDate = "";
        // Empty strings rather than null mean "no bound" for the text fields after a reset.
        minAmount = "";
        maxAmount = "";
        receivers = "";
        operationType = "2";
        paymentPurpose = "";
        // The four statement switches all start off as "0".
        onlyBudget = "0";
        cardOperations = "0";
        nationalEquivalent = "0";
        revaluation = "0";
        return this;
    }

    public String getCustomerId() { return customerId; }
    public PaymentFilterParams setCustomerId(String value) { customerId = value; return this; }
    public int getAccountId() { return accountId; }
    public PaymentFilterParams setAccountId(int value) { accountId = value; return this; }
    public int[] getAccountIds() { return accountIds; }
    public PaymentFilterParams setAccountIds(int[] value) { accountIds = value; return this; }
    public String[] getContractorsAccounts() { return contractorsAccounts; }
    public PaymentFilterParams setContractorAccounts(String[] value) { contractorsAccounts = value; return this; }
    public String[] getContractorsBics() { return contractorsBics; }
    public PaymentFilterParams setContractorBics(String[] value) { contractorsBics = value; return this; }
    public PaymentFilterParams setContractorsOnly(boolean value) { contractorsOnly = value; return this; }

    /**
     * A settlement with contractors: the statement of several accounts, shown with the short filter.
     */
    public boolean isSettlement() { return contractorsOnly; }
    public boolean isSimplified() { return contractorsOnly; }
    /**
     * Depends only on accountIds being non-null; accountId is not looked at.
     */
    public boolean isAllAccounts() { return accountIds != null; }

    public String getPeriodType() { return periodType; }
    public PaymentFilterParams setPeriodType(String value) { periodType = value; return this; }
    public String getStartDate() { return startDate; }
    /**
     * From here on the setters return void, so a chain must stop before them.
     */
    public void setStartDate(String value) { startDate = value; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String value) { endDate = value; }
    /**
     * Same value as getStartDate; the matching Period getters add no conversion.
     */
    public String getStartDatePeriod() { return startDate; }
    public String getEndDatePeriod() { return endDate; }
    public String getMinAmount() { return minAmount; }
    public void setMinAmount(String value) { minAmount = value; }
    public String getMaxAmount() { return maxAmount; }
    public void setMaxAmount(String value) { maxAmount = value; }
    public String getReceivers() { return receivers; }
    public void setReceivers(String value) { receivers = value; }
    public String getOperationType() { return operationType; }
    public void setOperationType(String value) { operationType = value; }
    public String getPaymentPurpose() { return paymentPurpose; }
    public void setPaymentPurpose(String value) { paymentPurpose = value; }
    public String getOnlyBudget() { return onlyBudget; }
    public void setOnlyBudget(String value) { onlyBudget = value; }
    public String getCardOperations() { return cardOperations; }
    public void setCardOperations(String value) { cardOperations = value; }
    public String getNationalEquivalent() { return nationalEquivalent; }
    public void setNationalEquivalent(String value) { nationalEquivalent = value; }
    /**
     * Same value as getNationalEquivalent.
     */
    public String getNatCurrencyFlag() { return nationalEquivalent; }
    public String getRevaluation() { return revaluation; }
    public void setRevaluation(String value) { revaluation = value; }

    /**
     * Two filters with equal contents give the same key even when they use different array
     * objects. A null array hashes to 0 while an empty one hashes to 1, so the two give different
     * keys. contractorsOnly is not part of the key, so toggling only that flag leaves it
     * unchanged.
     */
    public int getRequestKey() {
        return Objects.hash(customerId, accountId, Arrays.hashCode(accountIds), Arrays.hashCode(contractorsAccounts),
                Arrays.hashCode(contractorsBics), periodType, startDate, endDate, minAmount, maxAmount, receivers,
                operationType, paymentPurpose, onlyBudget, cardOperations, nationalEquivalent, revaluation);
    }
}
