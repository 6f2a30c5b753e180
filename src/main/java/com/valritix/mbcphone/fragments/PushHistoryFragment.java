/*
 * Shows the push history list inside the filter screen that AbstractFilterFragment builds. A
 * TitleCriteria object created in onCreate is shared by reference: createPresenter hands it to the
 * filter form, and onFiltersChanged and onActivityCreated pass it to the list presenter.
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

import app.criteria.TitleCriteria;
import filter.FilterPanel;
import filter.PushHistoryFilterForm;

public class PushHistoryFragment extends AbstractFilterFragment {
    // Widgets
    private app.ui.PushHistoryFragment historyPresenter;

    // Filter properties
    private TitleCriteria historyFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter starts from a reset with scope "all" and is created here so that it exists
        // before any view or filter form is built.
        historyFilter = new TitleCriteria().reset()
                .setScope("all");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after the superclass call, because titleView is an inherited widget that the
        // superclass view setup provides.
        titleView.setText(R.string.push_history_title);
        return rootView;
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(R.layout.fragment_push_history, container, false);
        final ClientProfile profile = MBSClient.getInstance()
                                               .getForegroundState()
                                               .getProfile();
        final TextView emptyView = rootView.findViewById(android.R.id.empty);

        // The presenter builds the list view itself; this fragment only places that view in the
        // push_history container and gives it the empty-state TextView.
        historyPresenter = new app.ui.PushHistoryFragment(this, profile);
        historyPresenter.setStatusView(emptyView);

        ViewGroup listContainerView = rootView.findViewById(R.id.push_history);
        listContainerView.addView(historyPresenter.createView());

        return rootView;
    }

    @Override
    protected FilterPanel createPresenter(Fragment owner, ViewGroup root, ViewGroup target) {
        return new PushHistoryFilterForm(this, root, target, historyFilter);
    }

    @Override
    public void onFiltersChanged() {
        // The null check covers filter changes reported before createContent has built the
        // presenter.
        if (historyPresenter != null) {
            historyPresenter.setFilter(historyFilter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This applies the initial filter once the activity exists, and it relies on createContent
        // having already set historyPresenter.
        historyPresenter.setFilter(historyFilter);
    }
}
