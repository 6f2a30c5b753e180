package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import core.ActivityStateHolder;
import core.ControllerProvider;
import core.CounterpartPresenter;
import core.DocumentLoadListener;

/**
 * Its form is the controller of x1(), which must be a ControllerProvider whose controller is a
 * DocumentLoadListener.
 */
public class PaymentOrderEditFragment extends BaseFragment implements CounterpartPresenter {

    @Override
    public DocumentLoadListener getForm() {
        return (DocumentLoadListener) ((ControllerProvider)x1()).getController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restart nothing is inflated and null is returned.
        if (((ActivityStateHolder) x1()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_paymentorder_edit_form, container, false);
        return rootView;
    }

}
