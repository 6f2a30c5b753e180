/*
 * Fills a pie chart row holder from its inflated view: the PieChart with id chart and the TextView
 * with id total_amount. Each lookup throws if its view is absent or of another type, and unbind
 * clears nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.charts.PieChart;

import butterknife.internal.Utils;

public class SbpAnalyticsRVAdapter$PieChartViewHolder_ViewBinding implements Unbinder {
    public SbpAnalyticsRVAdapter$PieChartViewHolder_ViewBinding(SbpAnalyticsRVAdapter.PieChartViewHolder target,
            View source) {
        target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", PieChart.class);
        target.totalAmount = Utils.findRequiredViewAsType(source, R.id.total_amount, "field 'totalAmount'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
