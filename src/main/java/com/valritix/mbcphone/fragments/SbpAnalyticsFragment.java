/*
 * Shows fast-payment analytics with a filter panel and three tabs. onCreate builds one
 * OwnerCriteria. The tab listener, the SbpOperationFilterForm and the AnalyticsPresenter from
 * createContent all share it. Each change edits that object and hands it to the presenter through
 * setFilter. The first setFilter comes from onActivityCreated, after the presenter exists. When
 * the activity reports it is restoring, onCreate leaves the criteria unset.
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
import app.criteria.OwnerCriteria;
import app.ui.AnalyticsPresenter;
import filter.FilterPanel;
import filter.SbpOperationFilterForm;

public class SbpAnalyticsFragment extends AbstractFilterFragment {

	private AnalyticsPresenter sbpAnalyticsPresenter;
	private OwnerCriteria sbpAnalyticsFilter;


	private void setupTabs(View root){
		TabLayout tabs = root.findViewById(R.id.tabs);

		// Each tag is the depth passed to setDepth: 2 for turnovers, 1 for inflows and 0 for
		// outflows.
		TabLayout.Tab tabTurnovers = tabs.newTab().setTag(2)  .setText(R.string.analytics_turnovers);
		TabLayout.Tab tabInflows = tabs.newTab().setTag(1).setText(R.string.inflows);
		TabLayout.Tab tabOutflows    = tabs.newTab().setTag(0)  .setText(R.string.outflows);

		tabs.addTab(tabTurnovers, true);
		tabs.addTab(tabInflows, false);
		tabs.addTab(tabOutflows, false);

		// Added after the tabs, so the initial turnovers selection fires no callback.
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// A tab without a tag falls back to 2, the turnovers depth.
				int type = tab.getTag() != null ? (int)tab.getTag() : 2;
				sbpAnalyticsFilter.setDepth(type);
				if(sbpAnalyticsPresenter != null) sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return;

		// No account id is set here. The criteria start from reset with a one-month period.
		sbpAnalyticsFilter = new OwnerCriteria()
				.reset()
				.setPeriod(PeriodField.PeriodType.MONTH.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		titleView.setText(R.string.sbpAnalytics);

		return view;
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_sbp_analytics, container, false);

		setupTabs(view);

		ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

		TextView empty = view.findViewById(android.R.id.empty);

		sbpAnalyticsPresenter = new AnalyticsPresenter(this, clientProfile);
		sbpAnalyticsPresenter.setStatusView(empty);

		ViewGroup data = view.findViewById(R.id.data);
		data.addView(sbpAnalyticsPresenter.createView());
		return view;
	}

	@Override
	protected FilterPanel createPresenter(Fragment fragment, ViewGroup root, ViewGroup filterRoot) {
		// The form gets the same criteria instance, so its edits are what onFiltersChanged passes
		// on.
		return new SbpOperationFilterForm(this, root, filterRoot, sbpAnalyticsFilter);
	}

	@Override
	public void onFiltersChanged() {
		if(sbpAnalyticsPresenter != null) sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
	}

}
