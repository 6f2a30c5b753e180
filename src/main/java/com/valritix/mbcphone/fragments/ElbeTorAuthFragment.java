package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import app.elbetor.StatefulView;

public class ElbeTorAuthFragment extends BaseFragment {

    private StatefulView authPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elbetor_auth, container, false);
        // The auth view comes from ElbeTor with savedInstanceState. onSaveInstanceState writes its state back
        // through saveState.
        authPresenter = MBSClient.getInstance().getElbeTor().createPresenter(this, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The auth view is redrawn every time onResume runs.
        authPresenter.draw();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        authPresenter.saveState(outState);
    }

}
