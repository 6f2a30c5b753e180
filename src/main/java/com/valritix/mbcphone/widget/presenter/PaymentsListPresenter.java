/*
 * Shows a paged list of payment orders filtered by an OrderedCriteria and keeps it in step with a
 * PaymentOrderSelector. applyFilter stores the criteria and schedules a reload; startLoading tags
 * the load with the filter fingerprint, and buildPageArgs maps criteria fields to request
 * arguments. Each loaded page is trimmed of a repeated head group, and the status view shows only
 * while the list is empty. The selector calls back here to refresh rows, and broadcasts received
 * between ON_START and ON_STOP clear the selection and reload.
 */
package com.valritix.mbcphone.widget.presenter;

import app.account.AccountUtils;
import app.account.DocumentActions;
import app.account.PaymentFormatUtils;
import app.criteria.OrderedCriteria;
import app.model.AmountGroup;
import app.payment.PaymentOrderSelector;
import app.payment.SelectionController;
import app.util.FieldUtils;
import app.util.ThemeUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valritix.mbcphone.adapters.PaymentsRVAdapter;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import listeners.DownloadListener;

public class PaymentsListPresenter extends BaseFragmentListPresenter
                    implements SelectionController.EnabledListener,
                               SelectionController.UpdateListener,
                               DownloadListener, LifecycleEventObserver {

    /**
     * Shared with the adapter for row selection; this presenter is both its update and its enabled
     * listener.
     */
    private final PaymentOrderSelector selectionController;
    /**
     * Null until applyFilter runs, and startLoading and buildPageArgs read it, so applyFilter must
     * come first.
     */
    private OrderedCriteria paymentFilter;

    private final BroadcastReceiver scenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScenarioResult(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("IS_OK")) {
                onDocumentFormClosed();
            }
        }
    };

    /**
     * Registering both listeners routes selector changes to onUpdate and onEnabledChanged.
     */
    public PaymentsListPresenter(BaseFragment fragment,
                                 ClientProfile profile,
                                 PaymentOrderSelector selectionController) {
        super(fragment, profile);
        workerId = 77;
        this.selectionController = selectionController;
        selectionController.setUpdateListener(this);
        selectionController.setEnabledListener(this);

        fragment.getLifecycle().addObserver(this);
    }

    /**
     * The selection is dropped only for scenarios in SELECTION mode; any accepted scenario
     * schedules a reload.
     */
    private void onScenarioResult(ActionScenario scenario) {
        if (DocumentActions.canApplyToScenario(scenario)) {
            if (scenario.getSelectionMode() == ActionScenario.SelectionMode.SELECTION) {
                selectionController.deactivate();
            }
            scheduleReload();
        }
    }

    /**
     * A closed form always clears the selection before the reload.
     */
    private void onDocumentFormClosed() {
        selectionController.deactivate();
        scheduleReload();
    }

    /**
     * An id that AccountUtils treats as no account widens to all RUR account ids of the current
     * customer's group; any other id, such as 12, gives [12].
     */
    private int[] resolveAccountIds(int id) {
        int[] accountIdsFilter;
        if (AccountUtils.isNoAccountId(id)) {
            accountIdsFilter = customerInfo.getGroup(AccountUtils.getCurrentCustomerId()).getIdsForCurrency("RUR");
        } else {
            accountIdsFilter = new int[]{id};
        }
        return accountIdsFilter;
    }

    private void openPaymentOrder(PaymentOrder item) {
        Activity activity = ((Fragment) fragment).getActivity();
        if (activity == null) {
            return;
        }
        // In the FOR_REVOKE scope the tapped order goes back to the calling activity as its result
        // and the activity finishes, instead of the form opening.
        if ("FOR_REVOKE".equals(paymentFilter.getScope())) {
            Intent intent = new Intent();
            intent.putExtra("CancelDocument", item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            Bundle args = new Bundle();
            args.putString("ActionID", "VIEW");
            args.putString("BankRecordID", item.getBankRecordId());
            args.putInt("PaymentType", item.getPaymentType());
            FieldUtils.showFormBottomSheet((AppCompatActivity) activity,
                    args, item.getTypeName());
        }
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        requestArgs.putString("CustomerBankRecordId",
                AccountUtils.getCurrentCustomerId());
        int debitAccountId = paymentFilter.getOffset();
        int creditAccountId = -1;
        // Only priority 1 fills the receiver account from the page field; otherwise -1 is passed
        // through resolveAccountIds.
        if (paymentFilter.getPriority() == 1) {
            creditAccountId = paymentFilter.getPage();
        }
        int[] debitAccountIds = resolveAccountIds(debitAccountId);
        int[] creditAccountIds = resolveAccountIds(creditAccountId);
        requestArgs.putIntArray("AccountsIds", debitAccountIds);
        requestArgs.putIntArray("ReceiverAccountsIds", creditAccountIds);
        // With priority 1 the receiver name is sent empty; otherwise the filter owner is sent.
        boolean debitaccount = paymentFilter.getPriority() == 1;
        String debitTitle = debitaccount ? "" : paymentFilter.getOwner();
        requestArgs.putString("ReceiverName", debitTitle);
        if (!"ALL".equals(paymentFilter.getScope())) {
            requestArgs.putString("CategoryName", paymentFilter.getScope());
        }

        // A limit of -1 leaves Status out of the request.
        if (paymentFilter.getLimit() != -1) {
            requestArgs.putInt("Status", paymentFilter.getLimit());
        }

        requestArgs.putString("StartDatePeriod", paymentFilter.getCode());
        requestArgs.putString("EndDatePeriod", paymentFilter.getTitle());
        requestArgs.putString("MinAmount", paymentFilter.getNote());
        requestArgs.putString("MaxAmount", paymentFilter.getTag());
        requestArgs.putInt("PaymentType", paymentFilter.getPriority());
    }

    @Override
    protected void createAdapter() {
        adapter = new PaymentsRVAdapter();
        // The adapter gets the selector for selection state and this presenter for item clicks.
        var atom = (PaymentsRVAdapter) adapter;
        atom.setSelectionCallback(selectionController);
        atom.setClickListener(this);
    }

    public void applyFilter(OrderedCriteria criteria) {
        this.paymentFilter = criteria;
        // Loading is scheduled rather than run at once.
        super.scheduleReload();
    }

    @Override
    public void startLoading() {
        // The fingerprint makes each filter's load tag unique, so results from an earlier filter
        // are told apart.
        layoutTag = "com.valritix.mbcphone.threads.worker.PaymentsListDataWorker.."
                + paymentFilter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle args, Object result) {
        // Trims the new page's leading AmountGroup when it repeats the last group already shown,
        // before the base class appends the page.
        PaymentFormatUtils.removeDuplicateHead(adapter.getData(),
                (List<Object>) result, AmountGroup.class);
        super.onPageLoaded(args, result);

        if (statusView != null) {
            // Decided from all loaded rows: only an empty list shows the status view.
            boolean isVisible = ((PaymentsRVAdapter) adapter).getItemCount() > 0;
            statusView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        recyclerView.setPadding(0, 0, 0,
                view.getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
        // Starts at the top each time the view is created.
        recyclerView.scrollToPosition(0);
        Context context = recyclerView.getContext();
        int colorId = ThemeUtils.resolveThemeColor(context, R.string.key_dividerColor, R.color.separator);
        // Payment rows are excluded from the divider, and the last item still gets one.
        DividerDecoration divider = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setDivider(R.drawable.divider, colorId)
                .setExcludedTypes(PaymentsRVAdapter.PaymentViewHolder.class)
                .setLeftInset(R.dimen.page_side_margin)
                .setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(divider);
        return view;
    }

    /**
     * Rows are redrawn so their selection controls follow the selector's enabled state.
     */
    @Override
    public void onEnabledChanged(boolean isEnabled) {
        ((PaymentsRVAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        // While selection is active, the selector is given the current rows so the chosen orders
        // are applied again.
        if (selectionController.isActive()) {
            selectionController.selectOrders(((PaymentsRVAdapter) adapter).getData());
        }

        ((PaymentsRVAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Rows that are not PaymentOrder items, such as group headers, ignore clicks.
        Object item = adapter.getItem(position);
        if (item instanceof PaymentOrder) {
            openPaymentOrder((PaymentOrder) item);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Receivers live from ON_START to ON_STOP, so each is registered only once while the
        // fragment is visible.
        switch (event) {
            case ON_START:
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                IntentFilter actionResultFilter = new IntentFilter("ActionResult");
                manager.registerReceiver(scenarioReceiver, actionResultFilter);

                IntentFilter formClosedFilter = new IntentFilter("DocumentFormClosed");
                manager.registerReceiver(closeReceiver, formClosedFilter);
                break;
            case ON_STOP:
                manager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                manager.unregisterReceiver(scenarioReceiver);
                manager.unregisterReceiver(closeReceiver);
                break;
        }
    }
}
