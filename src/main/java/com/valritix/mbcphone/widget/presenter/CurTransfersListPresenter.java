/*
 * Loads and shows a paged list of transfer records for the current customer. The list is filtered
 * by a PageCriteria that applyFilter stores; the same criteria then drive both the worker tag in
 * startLoading and the request arguments in buildPageArgs. A filter must be applied before loading
 * starts, because both methods dereference it. While the fragment is between start and stop, an
 * "ActionResult" broadcast whose scenario passes DocumentActions re-applies the current filter.
 * Tapping a transfer row opens its form in a bottom sheet in view mode.
 */
package com.valritix.mbcphone.widget.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.criteria.PageCriteria;
import app.model.AmountGroup;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.CurTransfersRVAdapter;
import com.valritix.mbcphone.adapters.viewholders.CurTransferViewHolder;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CurTransfer;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.List;

public class CurTransfersListPresenter extends BaseFragmentListPresenter implements LifecycleEventObserver {

    private PageCriteria filter;

    /**
     * Reads the ACTION_SCENARIO parcelable from the broadcast extras. It is registered only from
     * ON_START to ON_STOP, so results broadcast while the fragment is stopped are not seen.
     */
    private final BroadcastReceiver scenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScenario(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    public CurTransfersListPresenter(@NonNull BaseFragment fragment, @NonNull ClientProfile customerInfo) {
        super(fragment, customerInfo);
        this.workerId = 135;
        // Registers as an observer of the fragment lifecycle, so onStateChanged can tie the
        // receiver registration to the fragment's start and stop.
        fragment.getLifecycle().addObserver(this);
    }

    private void handleScenario(@NonNull ActionScenario scenario) {
        // Re-applying the stored filter both keeps the criteria unchanged and schedules the
        // reload.
        if (DocumentActions.canApplyToScenario(scenario)) {
            applyFilter(filter);
        }
    }

    private void onItemClick(@NonNull View view, int position) {
        Object item = adapter.getItem(position);
        // The adapter can hold rows that are not CurTransfer, such as group heads. Taps on those
        // rows do nothing.
        if (item instanceof CurTransfer) {
            openTransfer((CurTransfer) item);
        }
    }

    private void openTransfer(@NonNull CurTransfer curTransfer) {
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        // The fragment may be detached when the tap arrives; with no activity there is nothing to
        // host the sheet.
        if (activity == null) {
            return;
        }
        Bundle formArgs = new Bundle(3);
        formArgs.putString("BankRecordID", curTransfer.getBankRecordId());
        formArgs.putString("DocumentType", curTransfer.getTypeName());
        formArgs.putString("ActionID", "VIEW");

        FieldUtils.showFormBottomSheet(activity, formArgs, curTransfer.getTypeName());
    }

    @Override
    protected void startLoading() {
        // The tag joins the worker name and the filter fingerprint, so each distinct filter gets
        // its own tag.
        this.layoutTag = "com.valritix.mbcphone.threads.worker.CurTransfersListDataWorker.." + filter.fingerprint();
        super.startLoading();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPageLoaded(Bundle requestArgs, Object data) {
        // Runs before the inherited handling, so the incoming page is compared with the data the
        // adapter already holds, with AmountGroup as the head type.
        PaymentFormatUtils.removeDuplicateHead(adapter.getData(), (List<?>) data, AmountGroup.class);
        super.onPageLoaded(requestArgs, data);
        if (statusView != null) {
            // Decided from all items now held by the adapter: an empty list shows the status view.
            List<?> items = adapter.getData();
            int visibility = (items != null && !items.isEmpty()) ? View.GONE : View.VISIBLE;
            statusView.setVisibility(visibility);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();

        recyclerView.setPadding(0, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
        // Resets the scroll to the top each time a view is created.
        recyclerView.scrollToPosition(0);

        // Uses the theme's divider colour key, with the separator colour resource as the fallback.
        int color = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_dividerColor, R.color.separator);
        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, color)
                .setExcludedTypes(CurTransferViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(decoration);

        recyclerView.addOnItemTouchListener(
                new RecyclerTapListener(view.getContext(), CurTransfersListPresenter.this::onItemClick));

        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new CurTransfersRVAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        int accountId = filter.getPage();
        int[] args;
        // When the filter names no single account, the request covers every id in the current
        // customer's group for the master account's currency. Otherwise, an id such as 42 becomes
        // the one-element array [42].
        if (AccountUtils.isNoAccountId(accountId)) {
            args = customerInfo.getGroup(AccountUtils.getCurrentCustomerId())
                    .getIdsForCurrency(AccountUtils.getCurrentMasterAccountISOCode());
        } else {
            args = new int[]{accountId};
        }
        requestArgs.putIntArray("AccountsIds", args);

        requestArgs.putString("ReceiverName", filter.getOwner());

        // The scope "ALL" means no category is sent, and a limit of -1 means no status is sent.
        // Any other value is passed through as given.
        if (!"ALL".equals(filter.getScope())) {
            requestArgs.putString("CategoryName", filter.getScope());
        }
        if (filter.getLimit() != -1) {
            requestArgs.putInt("Status", filter.getLimit());
        }

        // The date and amount bounds are sent as the raw strings from the filter.
        requestArgs.putString("StartDatePeriod", filter.getReference());
        requestArgs.putString("EndDatePeriod", filter.getDetail());
        requestArgs.putString("MinAmount", filter.getLabel());
        requestArgs.putString("MaxAmount", filter.getRemark());
    }

    public void applyFilter(@NonNull PageCriteria filter) {
        this.filter = filter;
        super.scheduleReload();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            // Registration and unregistration come in matching ON_START and ON_STOP pairs, so the
            // receiver is never left registered after the fragment stops.
            case ON_START:
                LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity())
                        .registerReceiver(scenarioReceiver, new IntentFilter("ActionResult"));
                break;
            case ON_STOP:
                LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity())
                        .unregisterReceiver(scenarioReceiver);
                break;
            default:
                break;
        }
    }
}
