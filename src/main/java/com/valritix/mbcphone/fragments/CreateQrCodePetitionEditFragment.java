/*
 * Inflates the QR code petition edit form layout into rootView. If the host activity exists and,
 * as an ActivityStateHolder, reports an invalid state, no view is created; a null activity still
 * inflates.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class CreateQrCodePetitionEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_create_qr_code_petition_edit_form, container, false);
        return rootView;
    }

}
