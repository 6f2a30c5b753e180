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
import app.ui.AnalyticsPresenter;
import filter.FilterFormFragment;
import filter.FilterPanel;

public class AnalyticsFragment extends AbstractFilterFragment {

	private AnalyticsPresenter analyticsPresenter;

	private SearchCriteria analyticsFilter;


	private void setupTabs(View root){
		TabLayout tabs = root.findViewById(R.id.tabs);

		// Each tab's tag is the criteria kind: turnovers 2, inflows 1, outflows 0. Turnovers
		// starts selected.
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
				// kind.
				int type = tab.f() != null ? (int)tab.f() : 2;
				analyticsFilter.setKind(type);
				if(analyticsPresenter != null)
					analyticsPresenter.setFilter(analyticsFilter);
			}
		});
	}

	@Override
	public void B2(Bundle savedInstanceState) {
		super.B2(savedInstanceState);

		if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return;

		// The limit is the "AccountID" argument, or -1 when absent. The period starts as one
		// month. The criteria is built only when not restoring.
		analyticsFilter = new SearchCriteria()
				.reset()
				.setLimit(C1().getInt("AccountID", -1))
				.setPeriod(PeriodField.PeriodType.MONTH.toString());
	}

	@Override
	public View F2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.F2(inflater, container, savedInstanceState);

		titleView.setText(R.string.analytics);

		return view;
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_analytics, container, false);

		setupTabs(view);

		ClientProfile clientProfile = MBSClient.getInstance().getForegroundState().getClientProfile();

		TextView empty = view.findViewById(android.R.id.empty);

		analyticsPresenter = new AnalyticsPresenter(this, clientProfile);
		analyticsPresenter.setEmptyView(empty);

		ViewGroup data = view.findViewById(R.id.data);
		data.addView(analyticsPresenter.getContentView());
		return view;
	}

	@Override
	protected FilterPanel createPresenter(Fragment fragment, ViewGroup root, ViewGroup filterRoot) {
		// The form gets this same criteria object, so onFiltersChanged only has to re-apply it.
		return new FilterFormFragment(this, root, filterRoot, analyticsFilter);
	}

	@Override
	public void onFiltersChanged() {
		if (analyticsPresenter != null) {
			analyticsPresenter.setFilter(analyticsFilter);
		}
	}

	@Override
	public void v2(Bundle savedInstanceState) {
		super.v2(savedInstanceState);
		// Unguarded. This relies on createContent having already created the presenter.
		analyticsPresenter.setFilter(analyticsFilter);
	}

}
