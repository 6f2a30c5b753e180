/*
 * Shows the customer's contractors as groups loaded from a dictionary worker. Each loaded page of
 * correspondents is grouped and then narrowed by the optional ReferenceCriteria before the base
 * class receives it. Tapping a group opens a sheet whose actions go to ContractorGroupActions, and
 * an optional add button opens the full contractor form. The first request and each onRefresh ask
 * the worker to clear the dictionary cache; later requests do not. A result passed to onDataLoaded
 * is answered with a success alert whose callback schedules a reload.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtils;
import app.account.PaymentFormatUtils;
import app.criteria.ReferenceCriteria;
import app.ui2.RecyclerTapListener;
import app.util.DialogUtils;
import app.util.FieldUtils;

import com.valritix.mbcphone.activities.ContractorFormActivity;
import com.valritix.mbcphone.adapters.ContractorsGroupAdapter;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import java.util.Iterator;
import java.util.List;

import app.contract.Callback;
import app.contract.DataReceiverHolder;

public class ContractorsPresenter extends BaseFragmentListPresenter implements Callback<ContractorsGroup> {
  /**
   * Optional; while it is null every group is shown.
   */
  private ReferenceCriteria filter;

  private ContractorGroupActions actionHandler;

  /**
   * True for the first request and after onRefresh; buildPageArgs sends it and then resets it.
   */
  private boolean clearCache = true;

  /**
   * While a button is set, the list gets extra bottom padding so the last row is not hidden.
   */
  private TextView addButton;

  public ContractorsPresenter(DataReceiverHolder fragment, ClientProfile dictionaryData) {
    super(fragment, dictionaryData);
    workerId = 27;
    layoutTag = "com.valritix.mbcphone.threads.worker.DictionaryDataWorker.";
    // The action handler gets this presenter as its callback.
    actionHandler = new ContractorGroupActions((BaseFragment) fragment, dictionaryData, this);
  }

  @Override
  protected void startLoading() {
    // The status view is hidden during loading; onPageLoaded decides it again afterwards.
    if (statusView != null) {
      statusView.setVisibility(View.GONE);
    }

    super.startLoading();
  }

  @Override
  public void onPageLoaded(Bundle args, Object data) {
    if (data != null) {
      // The page arrives as a list of RemoteCorresp and is replaced by the grouped list. Filtering
      // then removes groups from that list in place.
      data = PaymentFormatUtils.groupCorrespondents((List<RemoteCorresp>) data);
      if (filter != null)
        filterGroups((List<ContractorsGroup>) data);
    }

    super.onPageLoaded(args, data);

    if (statusView != null) {
      // The status view shows only when this page is empty and the adapter has no rows from
      // earlier pages. For example, an empty page after 20 loaded rows keeps it hidden.
      boolean showStatus = (data == null || ((List<?>) data).size() < 1) && recyclerView.getAdapter().getItemCount() < 1;
      statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public View createView() {
    final View v = super.createView();

    final DividerDecoration decorator =     new DividerDecoration.Builder(recyclerView.getContext())
            .setDividerSize(R.dimen.large_plus_horizontal_margin)
            .setShowLastDivider(true)
            .build();
    recyclerView.addItemDecoration(decorator);

    final ContractorsPresenter that = this;
    recyclerView.addOnItemTouchListener(
            new RecyclerTapListener(recyclerView.getContext(), (v1, position) -> that.onItemClick(v1, position)));

    // Padding is applied here because setAddButton may have run before recyclerView existed, when
    // updateFooterPadding returned early.
    updateFooterPadding();

    return v;
  }

  @Override
  protected void createAdapter() {
    adapter = new ContractorsGroupAdapter();
  }

  @Override
  protected void buildPageArgs() {
    super.buildPageArgs();
    requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    requestArgs.putString("DictionaryName", "RemoteCorresp");
    // Sending the flag and then clearing it means only the first request after construction or
    // onRefresh clears the cache.
    requestArgs.putBoolean("ClearDictionaryCache", clearCache);
    clearCache = false;
  }

  @Override
  public int indexOf(ContractorsGroup data) {
    List<ContractorsGroup> list = ((ContractorsGroupAdapter) adapter).getData();
    // Returns -1 when the adapter holds no data or the group is not in it.
    return list != null ? list.indexOf(data) : -1;
  }

  @Override
  public void onRefresh() {
    // Set before the super call so that the refresh's request asks for the cache to be cleared.
    clearCache = true;
    super.onRefresh();
  }

  @Override
  public void onLoadFailed(String message) {
    if (((Fragment) fragment).getActivity() == null) {
      return;
    }

    // Only the progress dialog is dismissed here.
    hideProgress();
  }

  @Override
  public void onDataLoaded(Bundle data) {
    Activity activity = ((Fragment) fragment).getActivity();
    if (activity == null) {
      return;
    }

    hideProgress();

    final ContractorsPresenter that = this;
    final String message = activity.getString(R.string.contractor_successfully_deleted);
    // The alert's callback schedules a reload, so the list shows the data left after the delete.
    DialogUtils.showAlertDialog(activity, message, data, (a) ->that.reload(a));
  }

  private void reload(Bundle args) {
    scheduleReload();
  }

  public void setFilter(ReferenceCriteria filter) {
    this.filter = filter;
    scheduleReload();
  }

  private boolean matchesFilter(String value, String pattern) {
    // An empty pattern matches anything. Otherwise the match is a case-insensitive substring test,
    // and an empty value never matches a non-empty pattern. For example, the pattern "ab" matches
    // "XaBc".
    return  TextUtils.isEmpty(pattern) ||
            !TextUtils.isEmpty(value) && value.toLowerCase().contains(pattern.toLowerCase());
  }

  // Drops groups in which no correspondent matches all filter fields
  private void filterGroups(List<ContractorsGroup> groups) {
    // A group stays if at least one correspondent passes all three tests: INN against the
    // reference, reason code against the detail, and short name against the owner. Removal goes
    // through the iterator so the list can change during the loop.
    Iterator<ContractorsGroup> iterator = groups.iterator();
    while (iterator.hasNext()) {
      ContractorsGroup group = iterator.next();
      boolean remove = true;
      for (RemoteCorresp corresp : group.getCorresps()) {
        if ((matchesFilter(corresp.getInn(), filter.getReference()) &&
              matchesFilter(corresp.getFiscalReasonCode(), filter.getDetail()) &&
              matchesFilter(corresp.getNameShort(), filter.getOwner()))) {
          remove = false;
          break;
        }
      }

      if (remove) {
        iterator.remove();
      }
    }
  }

  public void setAddButton(TextView addButton) {
    this.addButton = addButton;
    // Padding is refreshed both when a button is set and when it is cleared with null.
    updateFooterPadding();
    if (addButton != null) {
      addButton.setText(R.string.add_contractor);
      final ContractorsPresenter that = this;
      addButton.setOnClickListener((v) -> that.openNewContractorForm(v));
    }
  }

  public void setAddButtonVisible(boolean visible) {
    if (addButton != null)
      addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void openNewContractorForm(View view) {
    final Fragment fragment = (Fragment) this.fragment;
    Intent intent = new Intent(fragment.getContext(), ContractorFormActivity.class);
    intent.putExtra("ActionID", "NEW");
    intent.putExtra("TYPE", "TYPE_FULL");
    // Started without a result request, unlike the requisites form in ContractorActionsHandler.
    fragment.startActivity(intent);
  }

  private void onItemClick(View view, int position) {
    FragmentActivity activity = ((Fragment) fragment).getActivity();
    // Taps that resolve to NO_POSITION are ignored.
    if (activity == null || position == RecyclerView.NO_POSITION) {
      return;
    }

    ContractorsGroup item = ((ContractorsGroupAdapter) adapter).getItem(position);
    FieldUtils.showContractorsSheet((AppCompatActivity) activity, item, actionHandler);
  }

  private void hideProgress() {
    DialogUtils.dismissConfirmationDialog((AppCompatActivity) ((Fragment) fragment).getActivity());
  }

  private void updateFooterPadding() {
    if (recyclerView == null) {
      return;
    }

    // Only bottom padding is set: last_card_bottom_padding when a button is present, 0 otherwise.
    int bottom = addButton == null ? 0 : recyclerView.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding);
    recyclerView.setPadding(0, 0, 0, bottom);
  }
}
