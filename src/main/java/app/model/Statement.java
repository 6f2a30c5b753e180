/*
 * Groups an account's transactions with a summary of its opening and closing balances.
 * BarChartBuilder reads each transaction's id as a date, looked up in the chart's date list with
 * and without the server offset, its type to choose the bar series, and its amount as the bar
 * height.
 */
package app.model;

import com.valritix.mbcphone.structures.Currency;

import java.util.List;

/**
 * Block that contains statements by chosen account and summary by them.
 */

public class Statement {

    public static class Transaction {
        private double amount;
        /**
         * Boxed, so setId must run before getId, since unboxing a null Long throws
         * NullPointerException.
         */
        private Long id;
        /**
         * 1 goes to the positive bar series and 0 to the negative one; BarChartBuilder skips any
         * other value.
         */
        private int type;

        public double getAmount() {
            return amount;
        }

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Currency is fixed at construction, while both balances default to zero until set.
     */
    public static class AccountSummary {
        private double closingBalance;
        private double openingBalance;
        private Currency currency;

        public AccountSummary(Currency currency) {
            this.currency = currency;
        }

        public double getClosingBalance() {
            return closingBalance;
        }

        public Currency getCurrency() {
            return currency;
        }

        public double getOpeningBalance() {
            return openingBalance;
        }

        public void setClosingBalance(double closingBalance) {
            this.closingBalance = closingBalance;
        }

        public void setOpeningBalance(double openingBalance) {
            this.openingBalance = openingBalance;
        }
    }

    private AccountSummary summary;
    private List<Transaction> entries;

    public List<Transaction> getEntries() {
        return entries;
    }

    public AccountSummary getSummary() {
        return summary;
    }

    public void setEntries(List<Transaction> entries) {
        this.entries = entries;
    }

    public void setSummary(AccountSummary summary) {
        this.summary = summary;
    }
}
