package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;
import app.contracts.ActivityStateHolder;
import app.contracts.ControllerProvider;
import app.contracts.CounterpartPresenter;
import app.contracts.DocumentLoadListener;

public class InvoiceEditFragment extends BaseFragment implements CounterpartPresenter {

    @Override
    public DocumentLoadListener getDocumentLoadListener() {
        // Returns null when x1() is null. The controller is cast without a check, so a controller
        // of another type throws ClassCastException.
        return (DocumentLoadListener) (x1() != null ? ((ControllerProvider)x1()).getController() : null);
    }

    @Override
    public View F2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns null while restoring, so no layout is built.
        if(x1() != null && ((ActivityStateHolder)x1()).isRestoring()) return null;

        rootView = inflater.inflate(R.layout.fragment_invoice_edit_form, container, false);

        return rootView;
    }

}
