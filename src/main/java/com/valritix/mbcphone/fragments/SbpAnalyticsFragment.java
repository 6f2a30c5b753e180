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
import app.ui.SbpAnalyticsPresenter;
import filter.FilterPanel;
import filter.SbpOperationFilterForm;

public class SbpAnalyticsFragment extends AbstractFilterFragment {

	private SbpAnalyticsPresenter sbpAnalyticsPresenter;
	private OwnerCriteria sbpAnalyticsFilter;


	private void setupTabs(View root){
		TabLayout tabs = root.findViewById(R.id.tabs);

		// Each tab's tag is the depth: turnovers 2, inflows 1, outflows 0. Turnovers starts
		// selected.
		TabLayout.Tab tabTurnovers = tabs.w().p(2)  .q(R.string.analytics_turnovers);
		TabLayout.Tab tabInflows = tabs.w().p(1).q(R.string.inflows);
		TabLayout.Tab tabOutflows    = tabs.w().p(0)  .q(R.string.outflows);

		tabs.e(tabTurnovers, true);
		tabs.e(tabInflows, false);
		tabs.e(tabOutflows, false);

		tabs.b(new TabLayout.c_2() {
			@Override
			public void a(TabLayout.Tab tab) {

			}

			@Override
			public void b(TabLayout.Tab tab) {
			}

			@Override
			public void c(TabLayout.Tab tab) {
				// Only selection is handled. A tab without a tag falls back to 2, the turnovers
				// depth.
				int type = tab.f() != null ? (int)tab.f() : 2;
				sbpAnalyticsFilter.setDepth(type);
				if(sbpAnalyticsPresenter != null) sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
			}
		});
	}

	@Override
	public void B2(Bundle savedInstanceState) {
		super.B2(savedInstanceState);

		if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return;

		// Starts on a one-month period. The criteria is not built while restoring, so later uses
		// would see null.
		sbpAnalyticsFilter = new OwnerCriteria()
				.reset()
				.setPeriod(PeriodField.PeriodType.MONTH.toString());
	}

	@Override
	public View F2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.F2(inflater, container, savedInstanceState);

		titleView.setText(R.string.sbpAnalytics);

		return view;
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_sbp_analytics, container, false);

		setupTabs(view);

		ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

		TextView empty = view.findViewById(android.R.id.empty);

		sbpAnalyticsPresenter = new SbpAnalyticsPresenter(this, clientProfile);
		sbpAnalyticsPresenter.setEmptyView(empty);

		ViewGroup data = view.findViewById(R.id.data);
		data.addView(sbpAnalyticsPresenter.getContentView());
		return view;
	}

	@Override
	protected FilterPanel createPresenter(Fragment fragment, ViewGroup root, ViewGroup filterRoot) {
		// The form gets this same criteria object, so onFiltersChanged only has to re-apply it.
		return new SbpOperationFilterForm(this, root, filterRoot, sbpAnalyticsFilter);
	}

	@Override
	public void onFiltersChanged() {
		if(sbpAnalyticsPresenter != null) sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
	}

	@Override
	public void v2(Bundle savedInstanceState) {
		super.v2(savedInstanceState);
		// Unguarded. This relies on createContent having created the presenter.
		sbpAnalyticsPresenter.setFilter(sbpAnalyticsFilter);
	}

}
