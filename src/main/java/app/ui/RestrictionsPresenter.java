/*
 * Lists restrictions that match a SeizureRequest filter and opens a bottom-sheet form for a tapped
 * row. setFilter stores the criteria and schedules a reload. startLoading derives the worker tag
 * from the criteria fingerprint, and buildPageArgs copies the criteria fields into the request, so
 * setFilter must run before loading. After each page, the status view shows the empty-list message
 * only when the adapter holds no rows at all.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.AccountUtils;
import app.criteria.SeizureRequest;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;

import com.valritix.mbcphone.adapters.RestrictionsListRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.RestrictionItem;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import app.contract.DataReceiverHolder;

public class RestrictionsPresenter extends BaseFragmentListPresenter {
  /**
   * Set by setFilter and read by startLoading, buildPageArgs and onItemClick, which takes the form
   * type from it.
   */
  private SeizureRequest restrictionsFilter;

  public RestrictionsPresenter(DataReceiverHolder fragment, ClientProfile dictionaryData) {
    super(fragment, dictionaryData);
    workerId = 121;
  }

  @Override
  public void startLoading() {
    // Each distinct fingerprint gets its own tag. The tag is assigned before the super call, so
    // the base load uses the current criteria.
    layoutTag = "com.valritix.mbcphone.threads.worker.RestrictionsListDataWorker.." +
            restrictionsFilter.fingerprint();
    super.startLoading();
  }

  @Override
  public void onPageLoaded(Bundle args, Object data) {
    // The base class runs first so the adapter already holds the new page when its count is
    // checked.
    super.onPageLoaded(args, data);

    // Decided from all loaded rows, as for the contractors list: a later empty page keeps them.
    boolean hasItems = ((RestrictionsListRVAdapter) adapter).getItemCount() > 0;
    if (statusView != null) {
      statusView.setText(R.string.restrictions_empty_message);
      statusView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public View createView() {
    final View v = super.createView();

    final RestrictionsPresenter that = this;
    // Taps are resolved to adapter positions and handled by onItemClick.
    recyclerView.addOnItemTouchListener(new RecyclerTapListener(v.getContext(), (view, position) -> that.onItemClick(view, position)));

    final DividerDecoration decorator =     new DividerDecoration.Builder(recyclerView.getContext())
            .setDividerSize(R.dimen.large_plus_horizontal_margin)
            .setShowLastDivider(true)
            .build();
    recyclerView.addItemDecoration(decorator);

    return v;
  }

  @Override
  protected void createAdapter() {
    adapter = new RestrictionsListRVAdapter();
  }

  @Override
  protected void buildPageArgs() {
    // The base paging arguments come first, and each criteria field is then added under its own
    // request key.
    super.buildPageArgs();

    requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    requestArgs.putInt("ListType", 1);
    requestArgs.putInt("AccountID", restrictionsFilter.getAccountId());
    requestArgs.putString("StartDatePeriod", restrictionsFilter.getStartDate());
    requestArgs.putString("EndDatePeriod", restrictionsFilter.getEndDate());
    requestArgs.putString("RestrictionActionSymptom", restrictionsFilter.getActionSymptom());
    requestArgs.putString("MinAmount", restrictionsFilter.getMinAmount());
    requestArgs.putString("MaxAmount", restrictionsFilter.getMaxAmount());
    requestArgs.putString("RestrictionAllAccountFunds", restrictionsFilter.getAllAccountFunds());
    requestArgs.putString("RestrictionNumber", restrictionsFilter.getRestrictionNumber());
  }

  private void onItemClick(View view, int position) {
    if (((Fragment) fragment).getActivity() == null) {
      return;
    }

    FragmentActivity activity = ((Fragment) fragment).getActivity();
    if (activity == null) {
      return;
    }

    // The tapped row goes into a one-entry bundle under DATA. The criteria's form type selects
    // which bottom-sheet form shows it.
    RestrictionItem item = ((RestrictionsListRVAdapter) adapter).getItem(position);

    Bundle params = new Bundle(1);
    params.putParcelable("DATA", item);

    FieldUtils.showFormBottomSheet((AppCompatActivity) activity, params, restrictionsFilter.getFormType());
  }

  public void setFilter(SeizureRequest restrictionsFilter) {
    this.restrictionsFilter = restrictionsFilter;
    // The reload applies the new criteria through startLoading and buildPageArgs.
    super.scheduleReload();
  }
}
