/*
 * Shows the sale points list. onCreateView builds the toolbar, the title and a
 * SalePointsListPresenter that owns the list view, the create button and the empty-state view, and
 * onViewCreated schedules its data load.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ActivityStateHolder;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import app.ui.SalePointsListPresenter;

import app.util.ThemeUtils;

public class SbpSalePointsFragment extends BaseFragment {
    private SalePointsListPresenter salePointsPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, or while it is restarting, no view and no presenter are built.
        if ((getActivity() == null) || ((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_sbp_sale_points, container, false);
        setupToolbar();
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) this.getActivity());

        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.tsp);
        TextView actionButton = rootView.findViewById(R.id.actionButton);
        TextView statusView = rootView.findViewById(android.R.id.empty);

        // The presenter reads the client profile held by the foreground state.
        ClientProfile customerData = MBSClient.getInstance().getForegroundState().getClientProfile();
        salePointsPresenter = new SalePointsListPresenter(this, customerData);
        salePointsPresenter.setupCreateButton(actionButton);
        salePointsPresenter.setStatusView(statusView);
        ((ViewGroup) rootView.findViewById(R.id.list)).addView(salePointsPresenter.createView());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Android calls onViewCreated only when onCreateView returned a view, so the presenter
        // exists here, and the reload is scheduled once the view hierarchy is in place.
        salePointsPresenter.scheduleReload();
    }
}
