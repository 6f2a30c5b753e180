/*
 * Shows a statement distribution in view mode. It inflates the view form unless the host reports a
 * restart, and on every start asks the host, as a FormProvider, to draw it.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

public class StatementDistributionViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null return here does not stop onStart, which still asks the host to draw the form.
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_statement_distribution_view_form, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // Drawing runs after the superclass call and needs getActivity() to implement FormProvider.
        super.onStart();
        ((FormProvider)getActivity()).getForm().drawForm();
    }
}
