package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import core.FormProvider;

/**
 * Form screen that inflates a layout and then has the FormProvider behind getActivity() draw its form.
 */
public class ConversationFormFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a non-null holder in an invalid state skips inflation and leaves the fragment
        // without a view. A null getActivity() still inflates.
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_conversation_form, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast assumes getActivity() implements FormProvider. The form is drawn after super.onStart() has
        // run.
        if( getActivity() != null ) {
            ((FormProvider) getActivity()).getForm().drawForm();
        }
    }
}
