/*
 * Shows the fast payments system sections as a list. onCreate makes the SBPSectionsController.
 * onCreateView inflates the layout, sets up the toolbar with a tinted up arrow and lets the
 * controller draw its sections into the RecyclerView.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.SimpleDividerDecoration;
import com.valritix.mbcphone.widget.forms.SBPSectionsController;
import callbacks.ActivityStateHolder;
import app.util.ThemeUtils;
import androidx.appcompat.app.AppCompatActivity;

public class SbpSectionsFragment extends BaseFragment {

	private SBPSectionsController sbpSectionsController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller is created only when getActivity() is non-null and not restoring. onCreateView below uses
		// the same guard, so drawSections never sees a null controller. Keep both guards in step.
		if(getActivity() == null || ((ActivityStateHolder)getActivity()).isRestoring()) return;

		sbpSectionsController = new SBPSectionsController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getActivity() == null || ((ActivityStateHolder)getActivity()).isRestoring()) return null;
		rootView = inflater.inflate(R.layout.fragment_sbp, container, false);

		setupToolbar();

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());

		TextView title = rootView.findViewById(R.id.title);
		title.setText(R.string.fastPaymentsSystem);

		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
		// The divider decoration uses the medium_horizontal_margin dimension and is added before
		// drawSections fills the list.
		recyclerView.addItemDecoration(new SimpleDividerDecoration(recyclerView.getContext(), R.dimen.medium_horizontal_margin));
		sbpSectionsController.drawSections(recyclerView);

		return rootView;
	}
}
