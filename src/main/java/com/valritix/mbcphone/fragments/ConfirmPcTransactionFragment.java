/*
 * Inflates the PC transaction confirmation layout and relabels its actions button; no other
 * behaviour is wired here.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class ConfirmPcTransactionFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// While the host activity reports itself stopped, no view is created.
		if(((ActivityStateHolder)getActivity()).isStopped()) return null;

		rootView = inflater.inflate(R.layout.fragment_confirm_pctransaction, container, false);
		Button actionsButton = rootView.findViewById(R.id.actionsButton);
		actionsButton.setText(R.string.pctransaction_actions);
		return rootView;
	}
}
