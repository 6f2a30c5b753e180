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
        // The auth view comes from ElbeTor with savedInstanceState. X2 writes its state back
        // through saveState.
        authPresenter = MBSClient.getInstance().getElbeTor().createAuthView(this, savedInstanceState);
        return rootView;
    }

    @Override
    public void W2() {
        super.W2();
        // The auth view is redrawn every time W2 runs.
        authPresenter.draw();
    }

    @Override
    public void X2(Bundle outState) {
        super.X2(outState);
        authPresenter.saveState(outState);
    }

}
