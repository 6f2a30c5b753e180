package app.analytics;

import com.valritix.mbcphone.structures.Currency;

import q3.h_2;

/**
 * Model that contains pie chart data with corresponding currency and total amount
 */
public class PieChartModel {
    /**
     * This is the builder's shared chart, which the next build refills.
     */
    private h_2 chart;
    private Currency currency;
    /**
     * The amount is the report total as given, not a sum of the entries.
     */
    private double amount;

    public Currency getCurrency() {
        return currency;
    }

    public h_2 getChart() {
        return chart;
    }

    public double getAmount() {
        return amount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setChart(h_2 chart) {
        this.chart = chart;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
