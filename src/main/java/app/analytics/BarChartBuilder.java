package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.account.DateUtils;
import app.model.Statement;
import app.util.ChartFactory;
import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Aggregates bar chart initialization and modification logic
 */
public class BarChartBuilder {

    /**
     * Both lists are re-sorted with this after zero entries are appended.
     */
    private static final Comparator<BarEntry> valueComparator = (o1, o2) ->
            compareByValue(o1, o2);

    private BarData chart;
    private List<BarEntry> positiveEntries;
    private List<BarEntry> negativeEntries;
    private ValueFormatter valueFormatter;
    private float maxValue;

    private int shadowColor;
    private int positiveColor;
    private int negativeColor;

    /**
     * loadColors must run first, because initChart uses the colors as keys for the entry lists.
     */
    public BarChartBuilder(Context context) {
        loadColors(context);
        initChart();
    }

    /**
     * Fills days that have no entry of a type with empty (zero) entries, so that every day
     * has both a positive and a negative entry.
     * @param statementsByDays List contains dates that can be found in transactions
     * @param negativeUsedDays used indices in negative entries array
     * @param positiveUsedDays used indices in positive entries array
     */
    private void fillMissingEntries(List<Long> statementsByDays,
                                    List<Integer> negativeUsedDays,
                                    List<Integer> positiveUsedDays) {
        // all days contain data in both types(positive or negative) - no missing entries
        if (statementsByDays.size() == negativeEntries.size() &&
                statementsByDays.size() == positiveEntries.size()) {
            return;
        }

        for (int dayIndex = 0; dayIndex < statementsByDays.size(); dayIndex++) {
            // search in used days for index
            if (negativeUsedDays.indexOf(dayIndex) < 0) {
                // The x value uses the same index * 2 spacing as fillEntries, so day 3 sits at x
                // 6.
                negativeEntries.add(new BarEntry(dayIndex * 2, 0f));
            }

            if (positiveUsedDays.indexOf(dayIndex) < 0) {
                positiveEntries.add(new BarEntry(dayIndex * 2, 0f));
            }
        }

        // re-sort
        Collections.sort(negativeEntries, valueComparator);
        // The zero entries were appended at the end, so each list is sorted again.
        Collections.sort(positiveEntries, valueComparator);
    }

    /**
     * Fills positive and negative entries for given transactions.
     *
     * @param statements transactions to extract entries from
     * @param statementsByDays dates shown in the chart
     */
    private void fillEntries(List<Statement.Transaction> statements,
                             List<Long> statementsByDays) {

        // These are the list instances given to ChartFactory.createBarData in initChart, so they
        // are cleared in place rather than reassigned.
        positiveEntries.clear();
        negativeEntries.clear();

        // the date index is looked up with the server offset first, then without it
        int serverOffset = DateUtils.getServerOffset();

        // storage of used days(to be able to fill empties)
        List<Integer> negativeUsedDays = new ArrayList<>();
        List<Integer> positiveUsedDays = new ArrayList<>();

        int dayIndex;
        float itemMax = 0f;
        float value;
        for (Statement.Transaction statement : statements) {
            // A transaction id is matched against the day list, first shifted by the server offset
            // and then as is. A transaction matching neither is skipped.
            dayIndex = statementsByDays.indexOf(statement.getId() + serverOffset);
            if (dayIndex < 0) {
                dayIndex = statementsByDays.indexOf(statement.getId());
                if (dayIndex < 0) {
                    continue;
                }
            }

            // chart entries take float values
            value = Double.valueOf(statement.getAmount()).floatValue();
            // The maximum starts at 0, so it never drops below 0. Transactions of any type count
            // toward it, including types that add no entry.
            itemMax = Math.max(itemMax, value);

            // type 1 goes to positive entries, type 0 to negative entries
            switch (statement.getType()) {
                case 1:
                    // Several transactions of one type on the same day each add their own entry at
                    // the same x.
                    positiveEntries.add(new BarEntry(dayIndex * 2, value));
                    positiveUsedDays.add(dayIndex);
                    break;
                case 0:
                    negativeEntries.add(new BarEntry(dayIndex * 2, value));
                    negativeUsedDays.add(dayIndex);
                    break;
                // other(unknown) type
                default:
                    break;
            }
        }

        // fill in case of missing data
        fillMissingEntries(statementsByDays, negativeUsedDays, positiveUsedDays);

        // This runs for every call, even when no transaction matched, in which case the axis
        // maximum becomes 0.
        computeAxisMax(itemMax);
    }

    /**
     * Rounds maximum value up to one fraction digit within its scale and stores it as axis maximum
     * @param max maximum value in current data
     */
    private void computeAxisMax(float max) {
        AmountFormatter.Scale scale = AmountFormatter.scaleOf(max);
        float scaleCoef = AmountFormatter.divisorOf(scale);

        // The maximum is rounded up to the next tenth of its scale. For example, 1234 becomes
        // 1.234, then 13, then 1300. 1260000 becomes 1300000.
        this.maxValue = (float) Math.ceil(max / scaleCoef * 10) / 10f * scaleCoef;
    }

    private BarChartParams createParams(List<Long> statementsByDays, boolean isDailyUpdate) {
        DateAxisFormatter.Unit xValueUnit = isDailyUpdate ? DateAxisFormatter.Unit.DAY :
                DateAxisFormatter.Unit.MONTH;
        DateAxisFormatter axisFormatter = new DateAxisFormatter(xValueUnit,
                statementsByDays);

        // create barchart parameter object with all needed data
        BarChartParams params = new BarChartParams();
        params.setData(this.chart);
        params.setXAxisFormatter(axisFormatter);
        params.setValueFormatter(valueFormatter);
        params.setEntryCount(statementsByDays.size());
        // The range covers two x units per date, matching the index * 2 spacing of entries.
        params.setXRange(statementsByDays.size() * 2);
        params.setAxisMax(maxValue);
        // Month names are tilted 45 degrees, and day labels stay flat.
        params.setLabelRotation(isDailyUpdate ? 0 : 45);

        return params;
    }

    private void loadColors(Context context) {
        shadowColor = ThemeUtils.resolveThemeColor(context,
                R.string.key_analyticsBarShadowColor,
                R.color.analytics_bar_shadow_color);

        positiveColor = ThemeUtils.resolveThemeColor(context,
                R.string.key_analyticsBarPositiveColor,
                R.color.analytics_bar_positive_color);

        negativeColor = ThemeUtils.resolveThemeColor(context,
                R.string.key_analyticsBarNegativeColor,
                R.color.analytics_bar_negative_color);
    }

    /**
     * The formatter, the lists and the chart are created once per builder, and each buildChart
     * refills them.
     */
    private void initChart() {
        valueFormatter = new AmountFormatter();

        maxValue = 0f;
        positiveEntries = new ArrayList<>();
        negativeEntries = new ArrayList<>();
        // The map is keyed by color. If both colors resolve to the same value, the negative list
        // replaces the positive one.
        Map<Integer, List<BarEntry>> data = new HashMap<>();

        data.put(positiveColor, positiveEntries);
        data.put(negativeColor, negativeEntries);

        chart = ChartFactory.createBarData(data, shadowColor);
    }

    private static int compareByValue(BarEntry o1, BarEntry o2) {
        // it's acceptable to compare by float values
        return Float.compare(o1.getX(),o2.getX());
    }

    /**
     * Prepare bar chart for filling and displaying
     * @param dateFrom data start date
     * @param dateTo data end date
     * @param statements statements to show in chart
     * @return object that contains filled barchart and parameters for its displaying
     */
    public BarChartParams buildChart(String dateFrom,
                               String dateTo,
                               List<Statement.Transaction> statements) {
        // A null or empty bound falls back to a default date. A non-numeric string throws
        // NumberFormatException.
        long dateFromValue = !TextUtils.isEmpty(dateFrom) ?
                Long.parseLong(dateFrom) : DateUtils.getMinAllowedDate();
        long dateToValue = !TextUtils.isEmpty(dateTo) ?
                Long.parseLong(dateTo) : DateUtils.getTodayStart();
        // up to 31 days the chart shows days, otherwise months
        boolean isDailyUpdate = DateUtils.daysBetween(dateFromValue, dateToValue) <= 31L;
        // A span of exactly 31 days is still shown by day.
        List<Long> statementsByDays = isDailyUpdate ?
                DateUtils.daysRange(dateFromValue, dateToValue) :
                DateUtils.monthsRange(dateFromValue, dateToValue);

        fillEntries(statements, statementsByDays);

        ((BarDataSet) chart.getDataSetByIndex(0)).notifyDataSetChanged();

        // createParams must follow fillEntries, because it reads the maxValue set there.
        return createParams(statementsByDays, isDailyUpdate);
    }
}
