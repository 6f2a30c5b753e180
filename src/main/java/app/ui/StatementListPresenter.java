/*
 * Drives a paged statement list whose filter, set through setFilter, feeds the per-page request
 * arguments and the worker tag, and triggers a reload. As pages arrive, the export button is
 * enabled only when a date period is set and the page has something to show. Tapping a document
 * row opens its detail sheet. The export button opens an export screen with the same filter
 * values, as export or download depending on an app setting. setFilter must run before loading,
 * since page building, tag creation and export all read the filter.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.PaymentFormatUtils;
import app.criteria.PaymentFilterParams;
import app.model.AmountGroup;
import app.operations.DocumentSelectListener;
import app.request.StatementLoadTask;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.activities.ExportActivity;
import com.valritix.mbcphone.adapters.StatementRVAdapter;
import com.valritix.mbcphone.adapters.viewholders.StatementDocViewHolder;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FunctionalitySettings;
import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

import app.contract.DataReceiverHolder;

public class StatementListPresenter extends BaseFragmentListPresenter {
	/**
	 * Null until setFilter runs; hasDatePeriod, startLoading, buildPageArgs and openExport
	 * dereference it without a check.
	 */
	private PaymentFilterParams filter;
	/**
	 * Optional, since every method that touches it checks for null first.
	 */
	private TextView exportButton;

	public StatementListPresenter(DataReceiverHolder fragment, ClientProfile customerInfo) {
		super(fragment, customerInfo);
		workerId = 125;
	}

	/**
	 * Both ends must be non-empty; a period with only a start date counts as no period.
	 */
	private boolean hasDatePeriod() {
		return !TextUtils.isEmpty(filter.getStartDatePeriod()) &&
				!TextUtils.isEmpty(filter.getEndDatePeriod());
	}

	private void onItemClick(View view, int position) {
		openDocument(position);
	}

	/**
	 * Only the ActionID depends on download; every other extra mirrors the current filter so the
	 * export screen gets the list's criteria.
	 */
	private void openExport(boolean download, View view) {
		Intent intent = new Intent(view.getContext(), ExportActivity.class);
		intent.putExtra("ExportType", "Statement");
		intent.putExtra("StartDatePeriod", filter.getStartDatePeriod());
		intent.putExtra("EndDatePeriod", filter.getEndDatePeriod());
		intent.putExtra("AccountID", filter.getAccountId());
		intent.putExtra("OperationType", filter.getOperationType());
		intent.putExtra("MinAmount", filter.getMinAmount());
		intent.putExtra("MaxAmount", filter.getMaxAmount());
		intent.putExtra("PaymentPurpose", filter.getPaymentPurpose());
		intent.putExtra("OnlyBudget", filter.getOnlyBudget());
		intent.putExtra("CardOperations", filter.getCardOperations());
		intent.putExtra("ActionID", download ? "DOWNLOAD" : "EXPORT");
		view.getContext().startActivity(intent);
	}

	@Override
	public void onPageLoaded(Bundle args, Object data) {
		// hasItems needs a non-null page that reports no more pages and holds at least one item; a
		// page of three items with isHasMore true still gives false.
		boolean hasItems = data != null &&
				!((StatementLoadTask.StatementPage) data).isHasMore() &&
				((StatementLoadTask.StatementPage) data).getItems() != null &&
				((StatementLoadTask.StatementPage) data).getItems().size() > 0;

		// With all accounts selected the page's params are cleared, so hasParams below is always
		// false in that case.
		if (filter.isAllAccounts() && data != null) {
			((StatementLoadTask.StatementPage) data).setParams(null);
		}
		if (hasItems) {
			// The adapter's current data and the new items go to removeDuplicateHead for
			// AmountGroup entries before the parent handles the page.
			PaymentFormatUtils.removeDuplicateHead(adapter.getData(), ((StatementLoadTask.StatementPage) data).getItems(), AmountGroup.class);
		}
		boolean hasParams = data != null && ((StatementLoadTask.StatementPage) data).getParams() != null;
		// Export needs a full date period plus items, params or a non-zero page number; an
		// all-accounts first page that is empty stays disabled.
		boolean isExportVisible = hasDatePeriod() && (hasItems || hasParams || pageNumber != 0);
		setExportEnabled(isExportVisible);
		super.onPageLoaded(args, data);
	}

	private void openDocument(int position) {
		FragmentActivity activity = ((Fragment) fragment).getActivity();
		// The fragment may already be detached, in which case the tap is ignored.
		if (activity == null) {
			return;
		}
		Object dataItem = adapter.getItem(position);
		// Only StatementDoc rows open a sheet; any other item type is ignored.
		if (dataItem instanceof StatementDoc) {
			StatementDoc payment = (StatementDoc) dataItem;
			FieldUtils.showStatementDocSheet((AppCompatActivity) activity,
					payment,
					filter.getAccountId(),
					new DocumentSelectListener((BaseFragment) fragment));
		}
	}

	private void setExportEnabled(boolean isEnabled) {
		if (exportButton != null) {
			exportButton.setEnabled(isEnabled);
		}
	}

	@Override
	protected void startLoading() {
		// The tag includes the filter's request key, so a different filter gets a different worker
		// tag.
		layoutTag = "com.valritix.mbcphone.threads.worker.StatementDataWorker." + filter.getRequestKey();
		// Export stays disabled while a load runs, until onPageLoaded decides again.
		setExportEnabled(false);
		super.startLoading();
	}

	@Override
	public View createView() {
		View view = super.createView();
		// Padding moves from the root view to the list: standard padding on top and last-card
		// padding at the bottom.
		view.setPadding(0, 0, 0, 0);
		recyclerView.setPadding(0, view.getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding), 0,
				view.getResources().getDimensionPixelSize(R.dimen.last_card_bottom_padding));
		recyclerView.addOnItemTouchListener(new RecyclerTapListener(view.getContext(), (v, pos) -> onItemClick(v, pos)));
		recyclerView.scrollToPosition(0);
		int dividerColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.lightGreyBlue);
		// Builds a themed divider inset by the page side margin on both sides, with
		// StatementDocViewHolder given as the excluded type and the last divider shown.
		final DividerDecoration divider = new DividerDecoration.Builder(recyclerView.getContext())
				.setDividerSize(R.dimen.large_plus_horizontal_margin).setDivider(R.drawable.divider, dividerColor)
				.setExcludedTypes(StatementDocViewHolder.class)
				.setLeftInset(R.dimen.page_side_margin)
				.setRightInset(R.dimen.page_side_margin).setShowLastDivider(true).build();
		recyclerView.addItemDecoration(divider);
		return view;
	}

	@Override
	protected void createAdapter() {
		adapter = new StatementRVAdapter();
		((StatementRVAdapter) adapter).setFilter(customerInfo);
	}

	@Override
	protected void buildPageArgs() {
		super.buildPageArgs();

		// With all accounts the filter's full id list is sent, otherwise a one-element array
		// holding the single account id.
		int[] accountIds =
				filter.isAllAccounts() ? filter.getAccountIds() :
						new int[]{filter.getAccountId()};
		requestArgs.putBoolean("GROUPED_BY_DAYS", true);
		requestArgs.putIntArray("AccountsIds", accountIds);
		requestArgs.putInt("CardPosition", 0);
		requestArgs.putString("OperationType", filter.getOperationType());
		requestArgs.putString("StartDatePeriod", filter.getStartDatePeriod());
		requestArgs.putString("EndDatePeriod", filter.getEndDatePeriod());
		requestArgs.putString("MinAmount", filter.getMinAmount());
		requestArgs.putString("MaxAmount", filter.getMaxAmount());
		requestArgs.putString("Receivers", filter.getReceivers());
		requestArgs.putString("PaymentPurpose", filter.getPaymentPurpose());
		requestArgs.putString("OnlyBudget", filter.getOnlyBudget());
		requestArgs.putString("CardOperations", filter.getCardOperations());
		requestArgs.putString("NationalEquivalent", filter.getNationalEquivalent());
		requestArgs.putString("Revaluation", filter.getRevaluation());
		requestArgs.putStringArray("CONTRACTORS_ACCOUNTS", filter.getContractorsAccounts());
		requestArgs.putStringArray("CONTRACTORS_BICS", filter.getContractorsBics());
	}

	public void setFilter(PaymentFilterParams filter) {
		this.filter = filter;
		((StatementRVAdapter) adapter).setPresenter(filter);
		// The reload is scheduled after the filter and adapter are updated, so the next load reads
		// the new filter.
		super.scheduleReload();
	}

	public void bindExportButton(TextView exportButton) {
		this.exportButton = exportButton;
		if (this.exportButton == null) {
			return;
		}
		// The setting is read once at bind time; only the exact value "1" means download, and
		// anything else, including null, means export.
		boolean isDownload = "1".equals(MBSClient.getInstance().getAppServices().getSettings()
				.getSetting("Statement", FunctionalitySettings.SettingKey.DOWNLOAD.toString()));
		exportButton.setText(isDownload ? R.string.statement_download : R.string.statement_export);
		// The listener captures isDownload, so a later change to the setting takes effect only
		// after another bind.
		exportButton.setOnClickListener(view -> openExport(isDownload, view));
	}

	public void setExportVisible(boolean isExportVisible) {
		if (exportButton != null) {
			exportButton.setVisibility(isExportVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onRequestFailed(Bundle args, String type, String message) {
		// After the parent handles the failure, the adapter is marked as having more to load and
		// fully redrawn even though no page arrived.
		super.onRequestFailed(args, type, message);
		((StatementRVAdapter) adapter).setHasLoadMore(true);
		((StatementRVAdapter) adapter).notifyDataSetChanged();
	}
}
