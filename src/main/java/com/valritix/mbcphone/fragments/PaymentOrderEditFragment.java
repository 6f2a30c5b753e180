/*
 * Shows the payment order edit form, inflated into rootView unless the host reports a restart. It
 * also exposes the host's controller as its counterpart controller.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import app.callbacks.ControllerProvider;
import app.callbacks.CounterpartPresenter;
import listeners.DocumentLoadListener;

/**
 * Its form is the controller of getActivity(), which must be a ControllerProvider whose controller is a
 * DocumentLoadListener.
 */
public class PaymentOrderEditFragment extends BaseFragment implements CounterpartPresenter {

    @Override
    public DocumentLoadListener getCounterpartController() {
        return (DocumentLoadListener) ((ControllerProvider)getActivity()).getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restart no layout is inflated and this call leaves rootView unchanged.
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_paymentorder_edit_form, container, false);
        return rootView;
    }

}
