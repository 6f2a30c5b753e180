/*
 * Carries a filled bar chart and the settings BarChartBuilder chose for showing it; each field
 * stays null or zero until its setter runs.
 */
package app.analytics;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Object that contains filled barchart and parameters for its displaying.
 */
public class BarChartParams {
    /**
     * The same BarData object is passed on every build of one BarChartBuilder, whose entry lists
     * are cleared and refilled each time.
     */
    private BarData data;
    private ValueFormatter xAxisFormatter;
    private ValueFormatter valueFormatter;
    private int entryCount;
    /**
     * 0 for a daily chart and 45 for a monthly one.
     */
    private float labelRotation;
    /**
     * Twice the entry count, because each date sits at x = index * 2; for 31 days the range is 62.
     */
    private float xRange;
    /**
     * The largest amount rounded up to the next tenth of its scale, so 1234 gives 1300.
     */
    private float axisMax;

    public BarData getData() {
        return data;
    }

    public ValueFormatter getXAxisFormatter() {
        return xAxisFormatter;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public float getLabelRotation() {
        return labelRotation;
    }

    public float getXRange() {
        return xRange;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getAxisMax() {
        return axisMax;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setXAxisFormatter(ValueFormatter xAxisFormatter) {
        this.xAxisFormatter = xAxisFormatter;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public void setLabelRotation(float labelRotation) {
        this.labelRotation = labelRotation;
    }

    public void setXRange(float xRange) {
        this.xRange = xRange;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setAxisMax(float axisMax) {
        this.axisMax = axisMax;
    }
}
