/*
 * Feeds an analytics RecyclerView whose item list mixes four model types, choosing a row layout
 * and a binder by each item's runtime class. getItemViewType maps the item to a type code,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the holder and
 * item back and calls the matching bind method. onAttachedToRecyclerView resolves the category
 * marker colours and amount text colours once. It keeps them in fields that the bind methods read,
 * so attaching must happen before any bind.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.Map;

import app.account.AmountTextFormatter;
import app.analytics.BarChartParams;
import app.analytics.PieChartModel;
import app.model.CategoryReport;
import app.model.Statement;
import app.util.BitmapUtils;
import app.util.ChartFactory;
import app.util.ThemeUtils;

public class SbpAnalyticsRVAdapter extends BaseDataAdapter<Object> {
    /**
     * Maps category id to marker colour, loaded from the recycler's context on attach;
     * bindContractor looks up each item's category id here.
     */
    private Map<Integer, Integer> colorMap;
    /**
     * Fallback marker tint for categories that have no entry in colorMap.
     */
    private int defaultColor;
    /**
     * Theme text colours passed to the amount formatter for pie totals and contractor amounts;
     * resolved on attach, with colour resources as fallback.
     */
    private int primaryColor;
    private int secondaryColor;

    /**
     * Only type codes 3 and 4 are named; 2 (turnovers) and 5 (contractor) appear as literals in
     * the three dispatch methods, which must stay in step with each other.
     */
    private static final int BAR_CHART_TYPE = 3;
    private static final int PIE_CHART_TYPE = 4;

    public static class TspViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ico_contractor_mark)
        public ImageView icoContractorMark;
        @BindView(R.id.contractor_name)
        public TextView contractorName;
        @BindView(R.id.amount)
        public TextView amount;

        public TspViewHolder(View view) {
            super(view);
            // The annotated fields stay null until this bind runs.
            ButterKnife.bind(this, view);
        }
    }

    static class TurnoversViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.credit)
        public TextView credit;
        @BindView(R.id.debit)
        public TextView debit;

        public TurnoversViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class PieChartViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chart)
        public PieChart chart;
        @BindView(R.id.total_amount)
        public TextView totalAmount;

        public PieChartViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Styling is applied once per holder rather than on each bind, because recycled
            // holders keep it; it must follow ButterKnife.bind so that chart is set.
            ChartFactory.stylePieChart(chart);
        }
    }

    static class BarChartViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chart)
        public BarChart chart;

        public BarChartViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The label colour comes from the theme key, falls back to the
            // analytics_bar_label_color resource, and is resolved from the row's own context.
            int textColor = ThemeUtils.resolveThemeColor(view.getContext(), R.string.key_analyticsBarLabelColor,
                    R.color.analytics_bar_label_color);
            ChartFactory.styleBarChart(chart, textColor);
        }
    }

    /**
     * Configures the axes from the item's BarChartParams and then loads its data. The x-axis label
     * count equals the entry count, and the left axis is fixed at 8 labels up to the params' axis
     * maximum.
     */
    private void bindBarChart(BarChartViewHolder viewHolder, int position) {
        BarChartParams params = (BarChartParams) getItem(position);
        viewHolder.chart.getXAxis().setValueFormatter(params.getXAxisFormatter());
        viewHolder.chart.getXAxis().setLabelCount(params.getEntryCount());
        viewHolder.chart.getXAxis().setAxisMaximum(params.getXRange());
        viewHolder.chart.getXAxis().setLabelRotationAngle(params.getLabelRotation());

        viewHolder.chart.getAxisLeft().setValueFormatter(params.getValueFormatter());
        viewHolder.chart.getAxisLeft().setAxisMaximum(params.getAxisMax());
        viewHolder.chart.getAxisLeft().setLabelCount(8);

        // setData must come before groupBars, which lays out the bar data already held by the
        // chart.
        viewHolder.chart.setData(params.getData());
        viewHolder.chart.setMaxVisibleValueCount(params.getData().getEntryCount());
        // Groups the bars at each x position, starting at x 0, with 0.2 between groups and 0.1
        // between bars. A group spans 0.2 + sets × (bar width + 0.1), so two sets with bar width
        // 0.3 span 1.0 x units.
        viewHolder.chart.groupBars(0.0f, 0.2f, 0.1f);
        ChartFactory.animateChart(viewHolder.chart);
    }

    /**
     * Shows the model's amount with its currency code at 0.75 scale in the themed colours, then
     * hands the model's prebuilt chart data to the view and animates it.
     */
    private void bindPieChart(PieChartViewHolder viewHolder, int position) {
        PieChartModel chartModel = (PieChartModel) getItem(position);
        AmountTextFormatter.setAmountWithDecimalColorsScaled(viewHolder.totalAmount,
                chartModel.getAmount(), null, chartModel.getCurrency().getCode(),
                primaryColor, secondaryColor, 0.75f);
        viewHolder.chart.setData(chartModel.getChart());
        ChartFactory.animateChart(viewHolder.chart);
    }

    private void bindContractor(TspViewHolder viewHolder, int position) {
        final CategoryReport.CategoryItem tspItem = (CategoryReport.CategoryItem) getItem(position);
        AmountTextFormatter.setAmountWithDecimalColorsScaled(viewHolder.amount,
                tspItem.getAmount(), null, tspItem.getCurrency().getCode(), primaryColor, secondaryColor, 1f);

        viewHolder.contractorName.setText(tspItem.getLabel());
        // Categories absent from colorMap fall back to defaultColor; for example, category id 7
        // with no entry is tinted with the colour stored under key 5.
        int color = colorMap.containsKey(tspItem.getCategoryId())
                ? colorMap.get(tspItem.getCategoryId())
                : defaultColor;
        // A tint is set on every bind, so a recycled row does not keep the colour of its previous
        // category.
        BitmapUtils.tintDrawable(viewHolder.icoContractorMark.getDrawable(), color);
    }

    /**
     * The credit view shows the closing balance after "+" and the debit view shows the opening
     * balance after "-", both with the summary's currency code.
     */
    private void bindTurnovers(TurnoversViewHolder viewHolder, int position) {
        final Statement.AccountSummary summary = (Statement.AccountSummary) getItem(position);

        AmountTextFormatter.setAmountTextWithCode(viewHolder.credit,
                summary.getClosingBalance(), "+", summary.getCurrency().getCode());

        AmountTextFormatter.setAmountTextWithCode(viewHolder.debit,
                summary.getOpeningBalance(), "-", summary.getCurrency().getCode());
    }

    /**
     * Maps the item class to a type code: AccountSummary 2, BarChartParams 3, PieChartModel 4,
     * CategoryItem 5; any other item gets the base adapter's code.
     */
    @Override
    public int getItemViewType(int position) {
        final Object item = getItem(position);
        if (item instanceof Statement.AccountSummary) {
            return 2;
        }
        if (item instanceof BarChartParams) {
            return BAR_CHART_TYPE;
        }
        if (item instanceof PieChartModel) {
            return PIE_CHART_TYPE;
        }
        if (item instanceof CategoryReport.CategoryItem) {
            return 5;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Loaded here because this callback supplies a context; the bind methods read these
        // fields, so a bind before attach would find them unset.
        colorMap = ChartFactory.getAnalyticsColors(recyclerView.getContext());
        // the colour stored under key 5 is used for categories without a colour of their own
        defaultColor = colorMap.get(5);
        primaryColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_primaryTextColor, R.color.primary_text_color);
        secondaryColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_secondaryTextColor, R.color.secondary_text_color);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cases must match getItemViewType; a code not listed here, such as one returned by
        // the base adapter, leaves the row unbound.
        switch (getItemViewType(position)) {
            case 2:
                bindTurnovers((TurnoversViewHolder) holder, position);
                break;
            case 5:
                bindContractor((TspViewHolder) holder, position);
                break;
            case BAR_CHART_TYPE:
                bindBarChart((BarChartViewHolder) holder, position);
                break;
            case PIE_CHART_TYPE:
                bindPieChart((PieChartViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 5 and any unlisted code fall to the default branch, which inflates the contractor
        // row.
        switch (viewType) {
            case 2:
                // Inflating with attachToRoot false lets the RecyclerView add the view itself
                // while the view still gets the parent's layout params.
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.analytics_turnovers_list_item, parent, false);
                return new TurnoversViewHolder(view);
            case BAR_CHART_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.analytics_bar_chart_list_item, parent, false);
                return new BarChartViewHolder(view);
            case PIE_CHART_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.analytics_pie_chart_list_item, parent, false);
                return new PieChartViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.analytics_contractor_list_item, parent, false);
                return new TspViewHolder(view);
        }
    }
}
