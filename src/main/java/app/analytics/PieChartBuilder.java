package app.analytics;

import android.content.Context;

import app.model.CategoryReport;
import app.util.ChartFactory;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.github.mikephil.charting.data.PieData;

/**
 * Aggregates pie chart initialization and modification logic
 */
public class PieChartBuilder {
    private PieData chart;
    private List<PieEntry> entries;
    private List<Integer> colors;
    private Map<Integer, Integer> colorByCategory;
    private int defaultColor;

    /**
     * initColors must run first, because initChart hands the colors list to the pie data.
     */
    public PieChartBuilder(Context context) {
        initColors(context);
        initChart();
    }

    private void fillEntries(List<CategoryReport.CategoryItem> categoryItems) {
        // Both lists are cleared in place because the chart data was built from these instances.
        // They stay index-aligned, with one color per entry.
        entries.clear();
        colors.clear();

        float value;
        int color;
        for (CategoryReport.CategoryItem item : categoryItems) {
            // chart entries take float values
            value = Double.valueOf(item.getAmount()).floatValue();
            // A category id missing from the map gets the default color.
            color = colorByCategory.containsKey(item.getCategoryId()) ?
                    colorByCategory.get(item.getCategoryId()) : defaultColor;

            entries.add(new PieEntry(value));
            colors.add(color);
        }
    }

    private void initColors(Context context) {
        colors = new ArrayList<>();
        colorByCategory = ChartFactory.getAnalyticsColors(context);

        // The color under key 5 is the default. If the map has no key 5, unboxing the null throws
        // NullPointerException.
        defaultColor = colorByCategory.get(5);
    }

    private void initChart() {
        entries = new ArrayList<>();
        chart = ChartFactory.createPieData(entries, colors);
    }

    /**
     * Build pie chart with appropriate data that is placed in given category report
     * @param report report that contains category summary and currency
     * @return object that contains pie chart and currency for it
     */
    public PieChartModel build(CategoryReport report) {
        // If the report's items were never set, iterating them throws NullPointerException.
        fillEntries(report.getItems());

        PieChartModel pieChartModel = new PieChartModel();
        pieChartModel.setAmount(report.getTotal());
        pieChartModel.setCurrency(report.getCurrency());
        pieChartModel.setChart(chart);

        return pieChartModel;
    }
}
