/*
 * Builds and styles MPAndroidChart bar and pie charts with one shared look: no value labels,
 * highlighting, legends or descriptions, and a Roboto typeface on the axes. Callers build data
 * with createBarData or createPieData, style the chart with styleBarChart or stylePieChart, then
 * call animateChart to refresh and animate it. getAnalyticsColors supplies the five themed slice
 * and bar colors keyed 1 to 5.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartFactory {

    /**
     * Loaded once when the class is first used, so MBSClient.getInstance() must already return a
     * client with assets at that point.
     */
    private static final Typeface typeface = Typeface.createFromAsset(MBSClient.getInstance().getAssets(), "fonts/roboto_regular.ttf");

    /**
     * The map key is the bar color. Each entry becomes its own data set, and iteration follows the
     * map's own order. For example {red: [e1, e2], blue: [e3]} gives two data sets.
     */
    public static BarData createBarData(Map<Integer, List<BarEntry>> barEntriesByColor, int textColor) {
        List<IBarDataSet> barDataSetList = new ArrayList<>();
        for (Map.Entry<Integer, List<BarEntry>> barEntry : barEntriesByColor.entrySet()) {
            BarDataSet chartView = createBarDataSet(
                    barEntry.getValue(),
                    barEntry.getKey(),
                    textColor);

            barDataSetList.add(chartView);
        }

        BarData barChartData = new BarData(barDataSetList);
        // A width of 0.8 in x-axis units leaves a 0.2 gap between bars placed one unit apart.
        barChartData.setBarWidth(0.8f);

        return barChartData;
    }

    private static BarDataSet createBarDataSet(List<BarEntry> barEntries, int barColor, int textColor) {
        // The null label shows no data-set name.
        BarDataSet barDataSet = new BarDataSet(barEntries, null);
        barDataSet.setDrawIcons(false);
        barDataSet.setDrawValues(false);
        barDataSet.setDrawIcons(false);
        // Highlighting is off on the data set as well as on the chart in styleBarChart, so taps
        // never mark a bar.
        barDataSet.setHighlightEnabled(false);
        barDataSet.setColor(barColor);
        barDataSet.setValueTextColor(textColor);
        return barDataSet;
    }

    public static PieData createPieData(List<PieEntry> pieEntries, final List<Integer> colors) {
        // All slices go in one data set. The colors list is reused by slice index and wraps around
        // when there are more slices than colors.
        return new PieData(createPieDataSet(pieEntries, colors));
    }

    private static PieDataSet createPieDataSet(List<PieEntry> pieEntries, final List<Integer> colors) {
        PieDataSet pieDataSet = new PieDataSet(pieEntries, null);
        pieDataSet.setDrawIcons(false);
        // A 1-unit gap separates adjacent slices.
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);
        return pieDataSet;
    }

    public static void animateChart(Chart<?> chart) {
        // notifyDataSetChanged recalculates axis bounds from the current data, so it must run
        // before invalidate redraws. Without it, new data would be drawn against old ranges.
        chart.notifyDataSetChanged();
        chart.invalidate();
        // Both axes animate over 2000 ms.
        chart.animateXY(2000, 2000);
    }

    public static Map<Integer, Integer> getAnalyticsColors(Context context) {
        Map<Integer, Integer> colors = new HashMap<>();
        // Each color comes from ThemeUtils using the theme attribute key, with the bundled color
        // resource passed alongside it.
        colors.put(1, ThemeUtils.resolveThemeColor(context, R.string.key_analyticsPie1Color, R.color.analytics_pie_color_1));
        colors.put(2, ThemeUtils.resolveThemeColor(context, R.string.key_analyticsPie2Color, R.color.analytics_pie_color_2));
        colors.put(3, ThemeUtils.resolveThemeColor(context, R.string.key_analyticsPie3Color, R.color.analytics_pie_color_3));
        colors.put(4, ThemeUtils.resolveThemeColor(context, R.string.key_analyticsPie4Color, R.color.analytics_pie_color_4));
        colors.put(5, ThemeUtils.resolveThemeColor(context, R.string.key_analyticsPie5Color, R.color.analytics_pie_color_5));
        return colors;
    }

    public static void styleBarChart(BarChart barChart, int textColor) {
        styleXAxis(barChart.getXAxis(), textColor);
        styleLeftAxis(barChart.getAxisLeft(), textColor);
        // Shadows draw the full-height background column behind each bar.
        barChart.setDrawBarShadow(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawGridBackground(false);
        // Only the left axis shows values; the right one is hidden so the scale does not repeat.
        barChart.getAxisRight().setEnabled(false);
        barChart.setHighlightFullBarEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);
    }

    private static void styleXAxis(XAxis xAxis, int textColor) {
        xAxis.setDrawAxisLine(true);
        xAxis.setTypeface(typeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setDrawGridLines(false);
        // Labels are centered between x steps instead of under grid lines, and the axis starts at
        // 0 so the first bar is not cut off.
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(6);
        xAxis.setTextColor(textColor);
    }

    private static void styleLeftAxis(YAxis leftAxis, int textColor) {
        leftAxis.setDrawGridLines(false);
        leftAxis.setTypeface(typeface);
        // With a minimum of 0, bars grow from a zero baseline even when every value is large.
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(6);
        leftAxis.setTextColor(textColor);
    }

    public static void stylePieChart(PieChart pieChart) {
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        // A transparent hole of 78% of the radius turns the pie into a thin ring.
        pieChart.setHoleRadius(78f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
    }
}
