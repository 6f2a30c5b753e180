/*
 * Part of the stand-in for MPAndroidChart, which no registry here serves: only the members the app
 * calls, written from how the app uses them (see charts/Chart.java).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
