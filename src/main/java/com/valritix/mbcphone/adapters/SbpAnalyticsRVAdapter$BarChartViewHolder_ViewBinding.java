/*
 * Copies the BarChart with id chart from an inflated row into the holder's chart field. The lookup
 * throws if that view is missing or is not a BarChart, and unbind does nothing.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.charts.BarChart;

import butterknife.internal.Utils;

public class SbpAnalyticsRVAdapter$BarChartViewHolder_ViewBinding implements Unbinder {
    public SbpAnalyticsRVAdapter$BarChartViewHolder_ViewBinding(SbpAnalyticsRVAdapter.BarChartViewHolder target,
            View source) {
        target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", BarChart.class);
    }

    @Override
    public void unbind() {
    }
}
