package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

/**
 * Holds the form supplied by x1(), which must implement FormProvider.
 */
public class ExportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (((ActivityStateHolder) x1()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_export, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The form is redrawn on every resume, not just on the first.
        if (x1() != null) {
            ((FormProvider)x1()).getFormController().drawForm();
        }
    }
}
