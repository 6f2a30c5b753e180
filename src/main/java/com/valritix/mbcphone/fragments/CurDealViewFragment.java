/*
 * Shows a deal in view mode. It inflates the view form layout into rootView unless the host
 * reports a restart, and on each start asks the host, as a FormProvider, to draw its form.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

public class CurDealViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check short-circuits the cast, so a detached fragment inflates the layout
        // instead of failing.
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_cur_deal_view_form, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When getActivity() returns null the form is not drawn.
        if (getActivity() != null) {
            ((FormProvider) getActivity()).getForm().drawForm();
        }
    }
}
