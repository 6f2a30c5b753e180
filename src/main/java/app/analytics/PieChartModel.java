/*
 * Holds what PieChartBuilder.build returns: the shared pie data with the report's currency and
 * total.
 */
package app.analytics;

import com.valritix.mbcphone.structures.Currency;

import com.github.mikephil.charting.data.PieData;

/**
 * Model that contains pie chart data with corresponding currency and total amount
 */
public class PieChartModel {
    private PieData chart;
    private Currency currency;
    /**
     * Copied from CategoryReport.getTotal, not summed from the slices, so it can differ from their
     * sum.
     */
    private double amount;

    public Currency getCurrency() {
        return currency;
    }

    public PieData getChart() {
        return chart;
    }

    public double getAmount() {
        return amount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setChart(PieData chart) {
        this.chart = chart;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
