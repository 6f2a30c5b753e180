/*
 * Shows the cancellation request edit form by inflating its layout. There is no other logic, and
 * it returns no view while an attached activity reports that it is restoring.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class CancellationRequestEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() != null && ((ActivityStateHolder)getActivity()).isRestoring())
            return null;

        rootView = inflater.inflate(R.layout.fragment_cancellation_request_edit_form, container, false);

        return rootView;
    }


}
