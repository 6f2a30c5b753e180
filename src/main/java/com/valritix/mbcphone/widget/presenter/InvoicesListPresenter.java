/*
 * Shows a list of invoices filtered by an InvoiceCriteria, which applyFilter stores and which
 * startLoading and buildPageArgs read, so it must be set before loading. The outgoing invoice type
 * and all other types take the request fields from different criteria getters. Between fragment
 * start and stop, an accepted "ActionResult" scenario or a "DocumentFormClosed" broadcast flagged
 * IS_OK schedules a reload. Tapping an invoice opens its form in a bottom sheet in view mode.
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.DocumentActions;
import app.criteria.InvoiceCriteria;
import app.ui2.RecyclerTapListener;
import app.util.FieldUtils;

import com.valritix.mbcphone.adapters.InvoiceAdapter;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Invoice;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.List;

public class InvoicesListPresenter extends BaseFragmentListPresenter implements LifecycleEventObserver {

    private InvoiceCriteria filter;

    private final BroadcastReceiver scenarioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleScenario(intent.getExtras().getParcelable("ACTION_SCENARIO"));
        }
    };
    /**
     * Reloads only when the closed form reports IS_OK. A missing key reads as false and causes no
     * reload.
     */
    private final BroadcastReceiver okReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("IS_OK")) {
                reload();
            }
        }
    };

    public InvoicesListPresenter(@NonNull BaseFragment fragment, @NonNull ClientProfile customerInfo) {
        super(fragment, customerInfo);
        this.workerId = 109;
        // Observes the fragment lifecycle so onStateChanged can register and remove both
        // receivers.
        fragment.getLifecycle().addObserver(this);
    }

    private void handleScenario(@NonNull ActionScenario scenario) {
        if (DocumentActions.canApplyToScenario(scenario)) {
            scheduleReload();
        }
    }

    private void reload() {
        scheduleReload();
    }

    private void onItemClick(@NonNull View view, int position) {
        FragmentActivity activity = ((Fragment) fragment).getActivity();
        // A tap that arrives after the fragment is detached is ignored, because the sheet needs an
        // activity.
        if (activity == null) {
            return;
        }
        Invoice invoice = ((InvoiceAdapter) adapter).getItem(position);
        Bundle args = new Bundle(3);
        args.putString("BankRecordID", invoice.getBankRecordId());
        args.putString("DocumentType", invoice.getTypeName());
        args.putString("ActionID", "VIEW");
        // The activity is cast to AppCompatActivity, so the fragment must be hosted by one.
        FieldUtils.showFormBottomSheet((AppCompatActivity) activity, args, invoice.getTypeName());
    }

    @Override
    public void startLoading() {
        // The worker name is joined with the filter fingerprint, so each filter has its own tag.
        this.layoutTag = "com.valritix.mbcphone.threads.worker.InvoiceListDataWorker.." + filter.fingerprint();
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle requestArgs, Object data) {
        super.onPageLoaded(requestArgs, data);
        if (statusView != null) {
            // Decided from all loaded items: the status view shows only while the list is empty.
            boolean hasItems = (data != null && ((List<?>) data).size() > 0)
                    || ((InvoiceAdapter) adapter).getItemCount() > 0;
            int visibility = hasItems ? View.GONE : View.VISIBLE;
            statusView.setVisibility(visibility);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        recyclerView.addOnItemTouchListener(
                new RecyclerTapListener(view.getContext(), InvoicesListPresenter.this::onItemClick));
        // Only the divider size and the last divider are set here, with no colour or inset
        // overrides.
        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.large_plus_horizontal_margin)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    protected void createAdapter() {
        adapter = new InvoiceAdapter();
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        String name;
        String inn;
        String startDate;
        String endDate;
        String minAmount;
        String maxAmount;
        // Outgoing invoices fill Name, INN, the period bounds and the amount bounds from
        // getNumber, getDate, getPeriodTo, getStatus, getSender and getReceiver. Every other type
        // uses getBank, getAccount, getCurrency, getAmount, getNote and getComment.
        if ("OutgoingInvoice".equals(filter.getDocumentType())) {
            name = filter.getNumber();
            inn = filter.getDate();
            startDate = filter.getPeriodTo();
            endDate = filter.getStatus();
            minAmount = filter.getSender();
            maxAmount = filter.getReceiver();
        } else {
            name = filter.getBank();
            inn = filter.getAccount();
            startDate = filter.getCurrency();
            endDate = filter.getAmount();
            minAmount = filter.getNote();
            maxAmount = filter.getComment();
        }
        // The account id comes from the filter's getCount and is sent for both types.
        requestArgs.putInt("AccountID", filter.getCount());
        requestArgs.putString("DocumentType", filter.getDocumentType());
        requestArgs.putString("Name", name);
        requestArgs.putString("INN", inn);
        requestArgs.putString("StartDatePeriod", startDate);
        requestArgs.putString("EndDatePeriod", endDate);
        requestArgs.putString("MinAmount", minAmount);
        requestArgs.putString("MaxAmount", maxAmount);
    }

    public void applyFilter(@NonNull InvoiceCriteria filter) {
        this.filter = filter;
        // Stores the new criteria before scheduling the reload, so the reload reads them.
        super.scheduleReload();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            // Both receivers are registered on start and removed together on stop, and other
            // lifecycle events are ignored.
            case ON_START:
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                broadcastManager.registerReceiver(scenarioReceiver, new IntentFilter("ActionResult"));
                broadcastManager.registerReceiver(okReceiver, new IntentFilter("DocumentFormClosed"));
                break;
            case ON_STOP:
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(((Fragment) fragment).getActivity());
                manager.unregisterReceiver(scenarioReceiver);
                manager.unregisterReceiver(okReceiver);
                break;
            default:
                break;
        }
    }
}
