/*
 * Lists contractors under a filter panel supplied by AbstractFilterFragment. A single
 * ReferenceCriteria is shared by the RequisitesFields panel, which edits it, and by the
 * ContractorsPresenter, which receives it through setFilter. The presenter is built in
 * createContent and first filtered in onActivityCreated. The filter is reapplied whenever filters
 * change and after OK results for request codes 1 and 2. The add button is hidden while the filter
 * panel is expanded.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import app.criteria.ReferenceCriteria;
import app.ui.ContractorsPresenter;

import filter.FilterPanel;
import filter.RequisitesFields;

public class ContractorsFragment extends AbstractFilterFragment {

	private ReferenceCriteria referenceCriteria;
	private ContractorsPresenter contractorsPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and never replaced, because the panel and the presenter must refer to the
		// same instance.
		referenceCriteria = new ReferenceCriteria().reset();
	}

	@Override
	protected View createContent(LayoutInflater inflater, ViewGroup container) {
		View result = inflater.inflate(R.layout.fragment_contractors, container, false);
		titleView.setText(R.string.contractors);
		TextView addButton = result.findViewById(R.id.actionButton);
		TextView statusView = result.findViewById(android.R.id.empty);

		ViewGroup listContainer = result.findViewById(androidx.biometric.R.id.content);
		MBSClient client = MBSClient.getInstance();
		ClientProfile customer = client.getForegroundState().getClientProfile();
		// The presenter fills the list container and also drives the add button and the
		// empty-status view.
		contractorsPresenter = new ContractorsPresenter(this, customer);
		listContainer.addView(contractorsPresenter.createView());
		contractorsPresenter.setAddButton(addButton);
		contractorsPresenter.setStatusView(statusView);

		return result;
	}

	@Override
	protected FilterPanel createPresenter(Fragment context, ViewGroup container, ViewGroup existingStub) {
		return new RequisitesFields(context, container, existingStub, referenceCriteria);
	}

	@Override
	public void onFiltersChanged() {
		// The presenter exists only after createContent; before that, changes simply stay in the
		// criteria until onActivityCreated applies them.
		if (contractorsPresenter != null) {
			contractorsPresenter.setFilter(referenceCriteria);
		}
	}

	@Override
	protected void setFilterMode(boolean on) {
		super.setFilterMode(on);
		if (contractorsPresenter != null) {
			// Reads the inherited panel state after super has switched the mode, so the add button
			// shows only while the panel is collapsed.
			contractorsPresenter.setAddButtonVisible(!presenter.isExpanded());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contractorsPresenter.setFilter(referenceCriteria);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for codes 1 or 2 reapplies the same criteria to refresh the list; unlike
		// the payment-type screen, super is still called for every code.
		switch (requestCode) {
			case 1:
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					contractorsPresenter.setFilter(referenceCriteria);
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
