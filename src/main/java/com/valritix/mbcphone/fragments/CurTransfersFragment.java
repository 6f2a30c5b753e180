/*
 * Lists the current client's transfers under a filter panel supplied through
 * AbstractFilterFragment. One PageCriteria is built in onCreate from the optional AccountID and
 * CategoryName arguments, and that same instance goes to the TransferFilterForm panel and to the
 * CurTransfersListPresenter. onFiltersChanged reapplies it to the list, and onActivityCreated
 * applies it once the content exists.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.presenter.CurTransfersListPresenter;

import app.criteria.PageCriteria;
import filter.FilterPanel;
import filter.TransferFilterForm;

public class CurTransfersFragment extends AbstractFilterFragment {

    private CurTransfersListPresenter listPresenter;
    /**
     * The same instance is handed to the filter panel in createPresenter and to applyFilter, so
     * there is one criteria object per fragment.
     */
    private PageCriteria filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filters
        filter = new PageCriteria().reset();
        // Both arguments are optional; without them the criteria keep the values set by reset().
        if (getArguments() != null) {
            if (getArguments().containsKey("AccountID")) {
                int accountId = getArguments().getInt("AccountID");
                // On this criteria type the account id is stored through setPage.
                filter.setPage(accountId);
            }

            if (getArguments().containsKey("CategoryName")) {
                filter.setScope(getArguments().getString("CategoryName"));
            }
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_cur_transfers, container, false);
        titleView.setText(R.string.transfers);

        // The profile is read from the application's foreground state when the content is built,
        // not taken from BaseFragment's client field.
        ClientProfile client = MBSClient.getInstance().getForegroundState().getClientProfile();

        TextView statusText = rootView.findViewById(android.R.id.empty);

        listPresenter = new CurTransfersListPresenter(this, client);
        listPresenter.setStatusView(statusText);

        ViewGroup contentWrapper = rootView.findViewById(androidx.biometric.R.id.content);
        contentWrapper.addView(listPresenter.createView());

        return rootView;
    }

    @Override
    protected FilterPanel createPresenter(Fragment context, ViewGroup root, ViewGroup container) {
        return new TransferFilterForm(context, root, container, filter);
    }

    @Override
    public void onFiltersChanged() {
        // This can run before createContent has built the presenter; the shared filter is applied
        // later in onActivityCreated.
        if (listPresenter != null) {
            listPresenter.applyFilter(filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is no null check here, unlike in onFiltersChanged; this relies on createContent
        // having built listPresenter before onActivityCreated.
        listPresenter.applyFilter(filter);
    }
}
