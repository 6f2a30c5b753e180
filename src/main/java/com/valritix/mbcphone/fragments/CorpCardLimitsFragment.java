/*
 * Inflates the corporate card limits form layout into rootView, unless the host activity, cast to
 * ActivityStateHolder, reports an invalid state; in that case onCreateView returns null and the
 * fragment has no view.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class CorpCardLimitsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_corp_card_limits_form, container, false);
        return rootView;
    }

}
