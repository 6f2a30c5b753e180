/*
 * Loads analytics for a SearchCriteria and turns each result into rows for the list. setFilter
 * stores the criteria and schedules a reload. startLoading and buildPageArgs both read the filter,
 * so setFilter must come before any load. The loading key is the filter's fingerprint, and the
 * request arguments are copied from the filter's getters. onRequestDone converts a Statement into
 * a summary row plus a bar chart, and a CategoryReport into a pie chart plus its items. The status
 * view is shown for an empty page or an error.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.analytics.BarChartBuilder;
import app.analytics.PieChartBuilder;
import app.contract.DataReceiverHolder;
import app.criteria.SearchCriteria;
import app.model.CategoryReport;
import app.model.Statement;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.SbpAnalyticsRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsFragment extends BaseFragmentListPresenter {

    private SearchCriteria filter;
    private BarChartBuilder summaryBuilder;
    private PieChartBuilder rowBuilder;

    public AnalyticsFragment(DataReceiverHolder fragment, ClientProfile customer) {
        super(fragment, customer);
        // Worker id passed on to the base presenter's loading.
        workerId = 134;
        // Both chart builders take the hosting fragment's context, so the holder passed in must be
        // a Fragment.
        summaryBuilder = new BarChartBuilder(((Fragment)fragment).getContext());
        rowBuilder = new PieChartBuilder(((Fragment)fragment).getContext());
    }

    @Override
    public void startLoading() {
        // The tag ends with the filter's fingerprint, so each filter gets its own tag; filter is
        // dereferenced here and must not be null.
        layoutTag = "com.valritix.mbcphone.threads.worker.AnalyticsDataWorker." + filter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object message) {
        super.onPageLoaded(data, message);
        if (statusView != null) {
            // A null message or an empty list shows the status view; anything else hides it.
            boolean isEmpty = message == null || ((List)message).size() <= 0;
            statusView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        // Starts a freshly created view at the first row.
        recyclerView.scrollToPosition(0);
        int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
        DividerDecoration dividerItemDecoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_vertical_margin)
                .setDivider(R.drawable.divider, dividerColor)
                .setExcludedTypes(SbpAnalyticsRVAdapter.TspViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new SbpAnalyticsRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        // Each request key is filled from the getter beside it; buildItems later reads
        // StartDatePeriod and EndDatePeriod back from these arguments.
        requestArgs.putInt("AccountID", filter.getLimit());
        requestArgs.putString("StartDatePeriod", filter.getTitle());
        requestArgs.putString("EndDatePeriod", filter.getCode());
        requestArgs.putString("MinAmount", filter.getNote());
        requestArgs.putString("MaxAmount", filter.getTag());
        requestArgs.putString("Receivers", filter.getName());
        requestArgs.putInt("OperationType", filter.getKind());
    }

    public void setFilter(SearchCriteria filter) {
        this.filter = filter;
        super.scheduleReload();
    }

    @Override
    public void showError(String error, String errorCode) {
        if (statusView != null) {
            // The status view is made visible before the base class handles the error.
            statusView.setVisibility(View.VISIBLE);
        }
        super.showError(error, errorCode);
    }

    private List<Object> buildItems(Bundle args, Object data) {
        // A Statement yields two rows, in this order: its summary, then a bar chart built for the
        // period read back from the request arguments.
        if (data instanceof Statement) {
            String rs = args.getString("StartDatePeriod");
            String re = args.getString("EndDatePeriod");
            List<Object> rows = new ArrayList<>();
            rows.add(((Statement) data).getSummary());
            rows.add(summaryBuilder.buildChart(rs, re, ((Statement) data).getEntries()));
            return rows;
        } else if (data instanceof CategoryReport) {
            List<Object> rows = new ArrayList<>();
            rows.add(rowBuilder.build((CategoryReport)data));
            rows.addAll(((CategoryReport)data).getItems());
            return rows;
        }
        // Any other data type is passed on to the base class as null.
        return null;
    }

    @Override
    public void onRequestDone(Bundle args, Object data) {
        super.onRequestDone(args, buildItems(args, data));
    }
}
