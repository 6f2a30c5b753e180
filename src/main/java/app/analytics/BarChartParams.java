package app.analytics;

import q3.a_2;

import r3.c_2;

/**
 * Object that contains filled barchart and parameters for its displaying.
 */
public class BarChartParams {
    /**
     * BarChartBuilder puts its own chart data here, not a copy. A later buildChart on the same
     * builder refills this object.
     */
    private a_2 data;
    private c_2 xAxisFormatter;
    private c_2 valueFormatter;
    private int entryCount;
    /**
     * BarChartBuilder sets 0 degrees for daily labels and 45 for month names.
     */
    private float labelRotation;
    /**
     * Entries sit at x = index * 2, so the range is twice the entry count. Seven days give 14.
     */
    private float xRange;
    /**
     * This is the maximum rounded to one digit within its scale, as computed in
     * BarChartBuilder.computeAxisMax.
     */
    private float axisMax;

    public a_2 getData() {
        return data;
    }

    public c_2 getXAxisFormatter() {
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

    public c_2 getValueFormatter() {
        return valueFormatter;
    }

    public float getAxisMax() {
        return axisMax;
    }

    public void setData(a_2 data) {
        this.data = data;
    }

    public void setXAxisFormatter(c_2 xAxisFormatter) {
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

    public void setValueFormatter(c_2 valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setAxisMax(float axisMax) {
        this.axisMax = axisMax;
    }
}
