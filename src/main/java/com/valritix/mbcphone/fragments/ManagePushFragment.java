/*
 * Inflates the push-management layout, then on start asks the host activity's presenter to draw
 * the form into it. onCreateView returns null, leaving the fragment without a view, when the host
 * as an ActivityStateHolder reports an invalid state.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;
import callbacks.AuthActivityCallbacks;

public class ManagePushFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_manage_push, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires getActivity() to implement AuthActivityCallbacks. The push-management form
        // draws itself after super.onStart().
        if( getActivity() != null ) {
            ((AuthActivityCallbacks) getActivity()).getPresenter().drawForm();
        }
    }

}
