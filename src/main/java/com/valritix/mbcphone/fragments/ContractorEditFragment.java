package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import app.base.ActivityStateHolder;
import app.base.FormProvider;

public class ContractorEditFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// While the host reports itself stopped, no view is built.
		if (x1() != null && ((ActivityStateHolder) x1()).isStopped()) {
			return null;
		}

		rootView = inflater.inflate(R.layout.fragment_contractor_edit_form, container, false);
		return rootView;
	}

	@Override
	public void Y2() {
		super.Y2();
		// Redraws the form through the host, which must implement FormProvider; skipped when there
		// is no host.
		if (x1() != null) {
			FormProvider formProvider = (FormProvider) x1();
			formProvider.getForm().drawForm();
		}
	}
}
