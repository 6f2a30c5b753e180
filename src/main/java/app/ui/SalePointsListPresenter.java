/*
 * Lists sale points from the TSP dictionary through the shared paging presenter, with worker id
 * 116 and an SbpSalePointsRVAdapter. Each page request names the dictionary and the current
 * customer, and asks to clear the dictionary cache only for page 0. After each page, the optional
 * empty-state view is shown when the adapter has no items. Tapping a row opens a bottom sheet for
 * that sale point, with this presenter as the sheet's listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.SbpSalePointsRVAdapter;
import com.valritix.mbcphone.dialogs.bottomsheet.SbpSalePointBottomFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.SalePoint;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

public class SalePointsListPresenter extends BaseFragmentListPresenter implements SbpSalePointBottomFragment.SalePointListener {
  /**
   * Set through setStatusView. It stays null when none is given, and then the empty check is
   * skipped.
   */
  private TextView emptyView;

  public SalePointsListPresenter(DataReceiverHolder fragment, ClientProfile accountRepository) {
    super(fragment, accountRepository);
    workerId = 116;
    layoutTag = "com.valritix.mbcphone.threads.worker.DictionaryPagingDataWorker.TSP";
  }


  @Override
  protected void createAdapter() {
    adapter = new SbpSalePointsRVAdapter();
  }

  @Override
  public void setStatusView(TextView emptyView) {
    this.emptyView = emptyView;
  }

  @Override
  public void onPageLoaded(Bundle responseData, Object responseParams) {
    // The item count below is read only after the base class has handled the page.
    super.onPageLoaded(responseData, responseParams);

    if (emptyView != null) {
      int itemCount = ((SbpSalePointsRVAdapter)adapter).getItemCount();
      boolean isContentVisible = itemCount > 0;
      // For example, zero items shows the empty view, and one or more hides it.
      emptyView.setVisibility(isContentVisible ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public View createView() {
    View view = super.createView();
    // Row taps are caught by a touch listener on the RecyclerView, not through the adapter.
    recyclerView.addOnItemTouchListener(new RecyclerTapListener(recyclerView.getContext(), (view1, position) -> onRowClick(view1, position)));
    recyclerView.scrollToPosition(0);

    @ColorInt int colorId = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.separator);
    DividerDecoration dividerDecoration = new DividerDecoration.Builder(recyclerView.getContext())
            .setDividerSize(R.dimen.large_plus_horizontal_margin)
            .setDivider(R.drawable.divider, colorId)
            .setLeftInset(R.dimen.page_side_margin)
            .setRightInset(R.dimen.page_side_margin)
            .setShowLastDivider(true)
            .build();
    recyclerView.addItemDecoration(dividerDecoration);
    // Side padding is zeroed; the page-side margin is applied as divider insets instead, and the
    // bottom padding leaves room under the last card.
    recyclerView.setPadding(0, recyclerView.getPaddingTop(),
        0, view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));
    return view;
  }

  private void onRowClick(View view, int pos) {
    // Any item that is not a SalePoint is ignored.
    Object object = adapter.getItem(pos);
    if(object instanceof SalePoint) {
      openSalePointDetails((SalePoint) object);
    }
  }

  @Override
  public void onEditUsers(SalePoint salePoint) {
  }

  @Override
  public void onRename(SalePoint salePoint, String newName) {
  }

  private void openSalePointDetails(SalePoint salePoint) {
    AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
    // A detached fragment has no activity to host the sheet, so nothing is shown.
    if(activity == null) {
      return;
    }
    FieldUtils.showSalePointSheet(activity, salePoint, this);
  }

  @Override
  protected void buildPageArgs() {
    super.buildPageArgs();
    requestArgs.putString("DictionaryName", "TSP");
    requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());

    // Page 0 sends ClearDictionaryCache true; page 1 and later send false.
    boolean isInitialRequest = pageNumber == 0;
    requestArgs.putBoolean("ClearDictionaryCache", isInitialRequest);
  }

  public void setupCreateButton(TextView button) {
    if (button == null) {
      return;
    }
    button.setText(R.string.createTsp);
    button.setOnClickListener(v -> onCreateClick(v));
    // The text and click handler are set, but the button is left hidden here.
    button.setVisibility(View.GONE);
  }

  private void onCreateClick(View v) {
    AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
  }
}
