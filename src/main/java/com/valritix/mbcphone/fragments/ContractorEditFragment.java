/*
 * Shows the contractor edit form. The view only inflates the form layout, and the host activity,
 * which must implement FormProvider, draws its form into it on every start.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

public class ContractorEditFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null && ((ActivityStateHolder) getActivity()).isStopped()) {
			return null;
		}

		rootView = inflater.inflate(R.layout.fragment_contractor_edit_form, container, false);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each onStart, so the form is redrawn after the screen comes back; it is skipped
		// when detached.
		if (getActivity() != null) {
			((FormProvider) getActivity()).getForm().drawForm();
		}
	}
}
