/*
 * Shows the export screen by inflating its layout, unless the host asks to skip setup. It redraws
 * the host's form each time the fragment resumes.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

/**
 * Holds the form supplied by getActivity(), which must implement FormProvider.
 */
public class ExportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_export, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because drawing happens in onResume, it repeats on every return to the screen; the null
        // check avoids the FormProvider cast while the fragment is detached.
        if (getActivity() != null) {
            ((FormProvider)getActivity()).getFormController().drawForm();
        }
    }
}
