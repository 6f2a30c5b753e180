/*
 * Lists payment orders with a filter panel and a tab strip, built on AbstractFilterFragment. One
 * OrderedCriteria from onCreate is shared by the PaymentOrderFilter panel, the
 * PaymentOrderSelector used by the selection bar, and the PaymentsListPresenter. Selecting a tab
 * sets the criteria's priority, and filter changes push the criteria to both the selector and the
 * list. The selection bar is left out when PaymentFormatUtils reports subsidiary mode.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.PaymentsListPresenter;
import com.google.android.material.tabs.TabLayout;

import app.account.PaymentFormatUtils;
import app.criteria.OrderedCriteria;
import app.elbetor.actions.PaymentOrderSelectionBar;
import app.elbetor.actions.SelectionActionBar;
import app.payment.PaymentOrderSelector;
import callbacks.ActivityStateHolder;
import filter.PaymentOrderFilter;
import filter.FilterPanel;

public class PaymentsFragment extends AbstractFilterFragment {

    private PaymentsListPresenter listPresenter;
    /**
     * Shared criteria; null when onCreate returned early on restart.
     */
    private OrderedCriteria filter;
    private ClientProfile profile;
    private PaymentOrderSelector detailsProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restart onCreate stops here, and filter, profile and detailsProvider stay null.
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }

        // The profile is captured once here and later passed to the list presenter.
        profile = MBSClient.getInstance().getForegroundState().getClientProfile();

        //Filters
        filter = new OrderedCriteria().reset();
        if (getArguments() != null) {
            if (getArguments().containsKey("AccountID")) {
                int accountId = getArguments().getInt("AccountID");
                // On this criteria type the AccountID argument is stored through setOffset.
                filter.setOffset(accountId);
            }

            if (getArguments().containsKey("CategoryName")) {
                filter.setScope(getArguments().getString("CategoryName"));
            }
        }

        // The selector reports validity back to this fragment, which is registered as its
        // listener.
        detailsProvider = new PaymentOrderSelector();
        detailsProvider.setValidityListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // detailsProvider and filter are set only when onCreate did not return early; this method
        // needs both.
        super.onCreateOptionsMenu(menu, inflater);
        // Pass actual filter
        detailsProvider.setFilter(filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // titleView is inherited from AbstractFilterFragment and is set after the superclass
        // builds the view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(R.string.PaymentOrders);
        return rootView;
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_payments, container, false);

        // The tab listener is attached here, before listPresenter is assigned a few lines below.
        setupTabs(rootView);
        TextView statusText = rootView.findViewById(android.R.id.empty);

        listPresenter = new PaymentsListPresenter(this, profile, detailsProvider);
        listPresenter.setStatusView(statusText);

        ViewGroup contentWrapper = rootView.findViewById(R.id.payments);
        contentWrapper.addView(listPresenter.createView());

        return rootView;
    }

    private void setupTabs(View rootView) {
        TabLayout tabs = rootView.findViewById(R.id.tabs);

        // Tags 0 to 3 are the priority values written to the filter; for example, selecting the
        // contractor tab sets priority 2.
        TabLayout.Tab tab_all = tabs.newTab().setTag(0).setText(R.string.payments_tab_all);
        TabLayout.Tab tab_self = tabs.newTab().setTag(1).setText(R.string.payments_tab_self);
        TabLayout.Tab tab_contractor = tabs.newTab().setTag(2).setText(R.string.payments_tab_contractor);
        TabLayout.Tab tab_budget = tabs.newTab().setTag(3).setText(R.string.payments_tab_budget);

        // This tab is added as selected before the listener exists, so it does not call
        // onTabSelected and the priority stays as reset() left it.
        tabs.addTab(tab_all, true);
        tabs.addTab(tab_self, false);
        tabs.addTab(tab_contractor, false);
        tabs.addTab(tab_budget, false);

        // The tab tag holds the priority value applied to the filter
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a tag falls back to priority 0; all four tabs here carry one.
                int priorityValue = 0;
                if (tab.getTag() != null) {
                    priorityValue = (Integer)tab.getTag();
                }
                filter.setPriority(priorityValue);
                // The inherited presenter is repopulated before the list receives the updated
                // criteria.
                presenter.populate();
                // Guards against a selection arriving before createContent has built the list.
                if (listPresenter != null) {
                    listPresenter.applyFilter(filter);
                }
            }
        });
    }

    @Override
    protected FilterPanel createPresenter(Fragment context, ViewGroup root, ViewGroup container) {
        return new PaymentOrderFilter(this, root, container, filter);
    }

    @Override
    protected SelectionActionBar createSelectionController(BaseFragment context, ViewGroup root, ViewGroup container) {
        // A null result means no selection bar in subsidiary mode; otherwise the bar shares
        // detailsProvider with the list presenter.
        return PaymentFormatUtils.isSubsidiaryMode() ? null : new PaymentOrderSelectionBar(context, root, container, detailsProvider);
    }

    @Override
    public void onFiltersChanged() {
        // The selector is updated before the null check, so it gets the criteria even when the
        // list is not built yet.
        detailsProvider.setFilter(filter);
        if (listPresenter != null) {
            listPresenter.applyFilter(filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No null check here; this relies on createContent having run before onActivityCreated.
        listPresenter.applyFilter(filter);
    }

}
