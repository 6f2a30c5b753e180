package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class FreeDocumentViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null getActivity() skips the setup check, and the form layout is still inflated.
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_free_document_view_form, container, false);

        return rootView;
    }
}
