package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import core.ActivityStateHolder;
import core.ControllerProvider;

public class PhotoPaymentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restart nothing is inflated and null is returned.
        if (((ActivityStateHolder) x1()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_photo_payment, container, false);
        return rootView;
    }

    @Override
    public void Y2() {
        // The form drawn is the controller of x1(), which must implement ControllerProvider.
        super.Y2();
        ((ControllerProvider)x1()).getController().drawForm();
    }
}
