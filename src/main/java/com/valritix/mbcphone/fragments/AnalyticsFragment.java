/*
 * Shows account analytics with a filter panel and three tabs. onCreate builds one SearchCriteria.
 * The tab listener, the filter form from createPresenter and the presenter made in createContent
 * all share it, and each change edits that object and passes it to the presenter through
 * setFilter. onActivityCreated sends the first setFilter, after createContent has made the
 * presenter. When the activity reports it is restoring, onCreate leaves the criteria unset.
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
import com.valritix.mbcphone.widget.fields.model.PeriodField;
import com.google.android.material.tabs.TabLayout;
import callbacks.ActivityStateHolder;
import app.criteria.SearchCriteria;
import filter.FilterFormFragment;
import filter.FilterPanel;

public class AnalyticsFragment extends AbstractFilterFragment {

	private app.ui.AnalyticsFragment analyticsPresenter;

	private SearchCriteria analyticsFilter;


	private void setupTabs(View root){
		TabLayout tabs = root.findViewById(R.id.tabs);

		// Each tag is the kind passed to setKind: 2 for turnovers, 1 for inflows and 0 for
		// outflows.
		TabLayout.Tab tabTurnovers = tabs.newTab().setTag(2)  .setText(R.string.analytics_turnovers);
		TabLayout.Tab tabInflows = tabs.newTab().setTag(1).setText(R.string.inflows);
		TabLayout.Tab tabOutflows    = tabs.newTab().setTag(0)  .setText(R.string.outflows);

		tabs.addTab(tabTurnovers, true);
		tabs.addTab(tabInflows, false);
		tabs.addTab(tabOutflows, false);

		// The listener is added after the tabs, so the initial turnovers selection fires no
		// callback. The first filter reaches the presenter from onActivityCreated.
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// A tab without a tag falls back to 2, the turnovers kind.
				int type = tab.getTag() != null ? (int)tab.getTag() : 2;
				analyticsFilter.setKind(type);
				// Before createContent the presenter is null, but the kind is still kept in the
				// criteria and sent later.
				if(analyticsPresenter != null)
					analyticsPresenter.setFilter(analyticsFilter);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return;

		// getInt gives -1 when the arguments hold no AccountID, and that value goes to setLimit as
		// it stands. The period starts at one month.
		analyticsFilter = new SearchCriteria()
				.reset()
				.setLimit(getArguments().getInt("AccountID", -1))
				.setPeriod(PeriodField.PeriodType.MONTH.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		titleView.setText(R.string.analytics);

		return view;
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_analytics, container, false);

		setupTabs(view);

		ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

		TextView empty = view.findViewById(android.R.id.empty);

		analyticsPresenter = new app.ui.AnalyticsFragment(this, clientProfile);
		analyticsPresenter.setStatusView(empty);

		ViewGroup data = view.findViewById(R.id.data);
		data.addView(analyticsPresenter.createView());
		return view;
	}

	@Override
	protected FilterPanel createPresenter(Fragment fragment, ViewGroup root, ViewGroup filterRoot) {
		// The form gets the same criteria instance, so its edits are what onFiltersChanged hands
		// to the presenter.
		return new FilterFormFragment(this, root, filterRoot, analyticsFilter);
	}

	@Override
	public void onFiltersChanged() {
		if (analyticsPresenter != null) {
			analyticsPresenter.setFilter(analyticsFilter);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		analyticsPresenter.setFilter(analyticsFilter);
	}

}
