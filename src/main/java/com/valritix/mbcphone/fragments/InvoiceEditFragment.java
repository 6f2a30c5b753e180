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

public class InvoiceEditFragment extends BaseFragment implements CounterpartPresenter {

    @Override
    public DocumentLoadListener getCounterpartController() {
        // Returns null when getActivity() is null. The controller is cast without a check, so a controller
        // of another type throws ClassCastException.
        return (DocumentLoadListener) (getActivity() != null ? ((ControllerProvider)getActivity()).getController() : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns null while restoring, so no layout is built.
        if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring()) return null;

        rootView = inflater.inflate(R.layout.fragment_invoice_edit_form, container, false);

        return rootView;
    }

}
