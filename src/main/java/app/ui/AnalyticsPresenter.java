/*
 * Drives a paged analytics list built from an OwnerCriteria filter. setFilter stores the criteria
 * and schedules a reload. startLoading derives the worker tag from the criteria's fingerprint, and
 * buildPageArgs copies the criteria fields into the request, so setFilter must run before loading
 * starts. When a request completes, onRequestDone turns the raw result into list items before the
 * base class receives it: a Statement becomes its summary followed by a period bar chart, and a
 * CategoryReport becomes a pie chart followed by its rows. The status view is shown on errors and
 * whenever a loaded page is empty.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.analytics.BarChartBuilder;
import app.analytics.PieChartBuilder;
import app.criteria.OwnerCriteria;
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

import app.contract.DataReceiverHolder;

public class AnalyticsPresenter extends BaseFragmentListPresenter {

  /**
   * Set only by setFilter; startLoading and buildPageArgs read it, so it must be set before the
   * first load.
   */
  private OwnerCriteria filter;

  /**
   * Builds the chart that follows a statement's summary in buildItems.
   */
  private BarChartBuilder periodHelper;

  /**
   * Builds the pie chart placed first in a category report's items.
   */
  private PieChartBuilder analyticsFormatter;

  /**
   * The holder must also be a Fragment, because its context is obtained through a cast.
   */
  public AnalyticsPresenter(DataReceiverHolder fragment, ClientProfile dictionaryData) {
    super(fragment, dictionaryData);
    workerId = 162;
    periodHelper = new BarChartBuilder(((Fragment) fragment).getContext());
    analyticsFormatter = new PieChartBuilder(((Fragment) fragment).getContext());
  }

  @Override
  public void startLoading() {
    // The fingerprint makes each distinct filter use its own tag. It is recomputed on every load
    // and assigned before the super call, so the base load sees the tag for the current filter.
    layoutTag = "com.valritix.mbcphone.threads.worker.SbpAnalyticsDataWorker." + filter.fingerprint();
    super.startLoading();
  }

  @Override
  public void showError(String title, String message) {
    if (statusView != null) {
      // Made visible first because an earlier non-empty page may have hidden it.
      statusView.setVisibility(View.VISIBLE);
    }

    super.showError(title, message);
  }

  @Override
  public void onPageLoaded(Bundle args, Object data) {
    super.onPageLoaded(args, data);

    if (statusView != null) {
      // A null result or an empty list, for example a page of 0 items, shows the status view; any
      // other data is cast to a List.
      boolean showStatus = data == null || ((List<?>) data).size() < 1;
      statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public View createView() {
    final View v = super.createView();

    // Each newly created view starts at the top of the list.
    recyclerView.scrollToPosition(0);

    // The divider colour comes from the theme key, with R.color.separator as the resource
    // fallback.
    final int color = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
            R.string.key_dividerColor, R.color.separator);
    // Dividers are drawn between rows, including after the last one, except for TspViewHolder
    // rows, and are inset on both sides by the page side margin.
    final DividerDecoration decorator = new DividerDecoration.Builder(recyclerView.getContext())
            .setDividerSize(R.dimen.large_vertical_margin)
            .setDivider(R.drawable.divider, color)
            .setExcludedTypes(SbpAnalyticsRVAdapter.TspViewHolder.class)
            .setLeftInset(R.dimen.page_side_margin)
            .setRightInset(R.dimen.page_side_margin)
            .setShowLastDivider(true)
            .build();
    recyclerView.addItemDecoration(decorator);

    return v;
  }

  @Override
  protected void createAdapter() {
    adapter = new SbpAnalyticsRVAdapter();
  }

  @Override
  protected void buildPageArgs() {
    // The base paging arguments are set first; the criteria fields are added on top of them.
    super.buildPageArgs();

    requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    // The filter's note is sent as StartDatePeriod and its label as EndDatePeriod; buildItems
    // reads these two keys back to lay out the chart.
    requestArgs.putString("StartDatePeriod", filter.getNote());
    requestArgs.putString("EndDatePeriod", filter.getLabel());
    requestArgs.putString("MinAmount", filter.getRegion());
    requestArgs.putString("MaxAmount", filter.getCategory());
    requestArgs.putString("TSP_ID", filter.getOwner());
    requestArgs.putString("PHONE_NUMBER", filter.getCode());
    requestArgs.putInt("OperationType", filter.getDepth());
    // A real account id is sent alone; a no-account id expands to several ids.
    requestArgs.putIntArray("AccountsIds", accountIds(filter.getPage()));
    requestArgs.putString("Status", filter.getStatus());
  }

  public void setFilter(OwnerCriteria filter) {
    this.filter = filter;
    // The reload makes the new criteria take effect through startLoading and buildPageArgs.
    super.scheduleReload();
  }

  @Override
  public void onRequestDone(Bundle params, Object value) {
    // The base class receives the built item list instead of the raw value.
    super.onRequestDone(params, buildItems(params, value));
  }

  private List<Object> buildItems(Bundle params, Object value) {
    // A Statement yields exactly two items: its summary, then a chart over the period taken from
    // the same request params that buildPageArgs filled.
    if (value instanceof Statement) {
      String startPeriod = params.getString("StartDatePeriod");
      String endPeriod = params.getString("EndDatePeriod");
      List<Object> items = new ArrayList<>();
      Statement st = (Statement) value;
      items.add(st.getSummary());
      items.add(periodHelper.buildChart(startPeriod, endPeriod, st.getEntries()));
      return items;
    }

    // The chart comes first and the report rows follow, so a report with 3 rows gives a list of 4
    // items.
    if (value instanceof CategoryReport) {
      List<Object> items = new ArrayList<>();
      items.add(analyticsFormatter.build((CategoryReport) value));
      items.addAll(((CategoryReport) value).getItems());
      return items;
    }

    // Any other result type yields null.
    return null;
  }

  // Without a specific account, all RUR accounts of the current customer are requested
  private int[] accountIds(int id) {
    // A concrete id is wrapped alone; for example, 7 gives {7}.
    return AccountUtils.isNoAccountId(id) ?
            customerInfo.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency("RUR"):
            new int[] {id};
  }
}
