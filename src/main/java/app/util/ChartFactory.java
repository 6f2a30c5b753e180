package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartFactory {

    /**
     * The font is loaded once when the class initialises and is shared by both axis styles. The
     * asset must exist at this path.
     */
    private static final Typeface typeface = Typeface.createFromAsset(MBSClient.getInstance().getAssets(), "fonts/roboto_regular.ttf");

    public static q3.a_2 createBarData(Map<Integer, List<BarEntry>> barEntriesByColor, int textColor) {
        List<u3.a_2> barDataSetList = new ArrayList<>();
        // There is one data set per map entry, and the key is the bar colour. Data sets follow the
        // map's iteration order.
        for (Map.Entry<Integer, List<BarEntry>> barEntry : barEntriesByColor.entrySet()) {
            q3.b_2 chartView = createBarDataSet(
                    barEntry.getValue(),
                    barEntry.getKey(),
                    textColor);

            barDataSetList.add(chartView);
        }

        q3.a_2 barChartData = new q3.a_2(barDataSetList);
        barChartData.w(0.8f);

        return barChartData;
    }

    private static q3.b_2 createBarDataSet(List<BarEntry> barEntries, int barColor, int textColor) {
        // Data sets carry no label.
        q3.b_2 barDataSet = new q3.b_2(barEntries, null);
        barDataSet.y0(false);
        barDataSet.z0(false);
        barDataSet.y0(false);
        barDataSet.A0(false);
        barDataSet.w0(barColor);
        barDataSet.J0(textColor);
        return barDataSet;
    }

    public static q3.h_2 createPieData(List<PieEntry> pieEntries, final List<Integer> colors) {
        PieDataSet pieDataSet = createPieDataSet(pieEntries, colors);
        return new q3.h_2(pieDataSet);
    }

    private static PieDataSet createPieDataSet(List<PieEntry> pieEntries, final List<Integer> colors) {
        PieDataSet pieDataSet = new PieDataSet(pieEntries, null);
        pieDataSet.y0(false);
        pieDataSet.H0(1f);
        pieDataSet.x0(colors);
        pieDataSet.z0(false);
        return pieDataSet;
    }

    public static void animateChart(com.github.mikephil.charting.charts.b_2 chart) {
        chart.t();
        chart.invalidate();
        chart.f(2000, 2000);
    }

    public static Map<Integer, Integer> getAnalyticsColors(Context context) {
        // Keys run from 1 to 5, not from 0. Each key pairs a theme key with a colour resource.
        Map<Integer, Integer> colors = new HashMap<>();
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
        // Zoom, scaling and every highlight mode are turned off below, so the bar chart only
        // displays data.
        barChart.setDrawBarShadow(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.getAxisRight().g(false);
        barChart.setHighlightFullBarEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.getLegend().g(false);
        barChart.getDescription().g(false);
    }

    private static void styleXAxis(p3.h_2 xAxis, int textColor) {
        xAxis.I(true);
        xAxis.j(typeface);
        xAxis.T(p3.h_2.a_2.BOTTOM);
        xAxis.R(false);
        xAxis.J(false);
        xAxis.H(true);
        xAxis.G(0f);
        xAxis.i(6);
        xAxis.h(textColor);
    }

    private static void styleLeftAxis(p3.i_2 leftAxis, int textColor) {
        leftAxis.J(false);
        leftAxis.j(typeface);
        leftAxis.G(0);
        leftAxis.i(6);
        leftAxis.h(textColor);
    }

    public static void stylePieChart(PieChart pieChart) {
        // Slice values are used as given, not converted to percentages.
        pieChart.setUsePercentValues(false);
        pieChart.getDescription().g(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        // The hole radius is a percentage of the pie radius, so 78 leaves a ring 22 percent thick.
        // The transparent hole shows the background.
        pieChart.setHoleRadius(78f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);
        pieChart.getLegend().g(false);
        pieChart.getDescription().g(false);
    }
}
