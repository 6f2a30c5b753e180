package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class CorpCardPetitionEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null getActivity() still inflates. Only a holder reporting an invalid state leaves the fragment
        // without a view.
        if( getActivity() != null && ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_corp_card_petition_edit_form, container, false);
        return rootView;
    }

}
