/*
 * Hosts the first step of the SBP payment edit form. The controller is built in onCreate from the
 * saved bundle and reset once the layout is inflated. It writes its state back in
 * onSaveInstanceState. The info menu action exists only for back payments and asks the controller
 * for statement document details.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.IDocumentFormController;
import com.valritix.mbcphone.widget.forms.SbpPaymentEditFormController;

import app.util.ThemeUtils;

import callbacks.ActivityStateHolder;

public class SbpPaymentEditFragment extends BaseFragment {
	private SbpPaymentEditFormController formController;

	public SbpPaymentEditFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before onCreateView, which queries it for isBackPayment and resetView.
		formController = new SbpPaymentEditFormController(this, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.single_action, menu);
		final MenuItem mainAction = menu.findItem(R.id.main_action);
		mainAction.setIcon(R.drawable.ic_info);
		ThemeUtils.tintDrawable(getContext(), mainAction.getIcon());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null && ((ActivityStateHolder) getActivity()).isStopped()) {
			return null;
		}
		setHasOptionsMenu(formController.isBackPayment());
		rootView = inflater.inflate(R.layout.fragment_sbp_payment_edit_form, container, false);
		// Runs after rootView is assigned, so the reset applies to the freshly inflated layout.
		formController.resetView();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_action) {
			formController.showStatementDocDetails();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public IDocumentFormController getFormController() {
		return formController;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The controller writes into the same bundle that onCreate later passes back to it.
		formController.saveState(outState);
	}
}
