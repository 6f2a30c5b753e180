/*
 * Shows the photo payment screen. It inflates its layout into rootView unless the host reports a
 * restart, and on every start has the host's controller draw the form.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import app.callbacks.ControllerProvider;

public class PhotoPaymentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onStart still calls drawForm even when this returned null.
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_photo_payment, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // The form drawn is the controller of getActivity(), which must implement ControllerProvider.
        super.onStart();
        ((ControllerProvider)getActivity()).getController().drawForm();
    }
}
