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
        // While the ActivityStateHolder reports an invalid state, null is returned and no layout
        // is inflated.
        if( ((ActivityStateHolder)x1()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_manage_push, container, false);
        return rootView;
    }

    @Override
    public void Y2() {
        super.Y2();
        // The cast requires x1() to implement AuthActivityCallbacks. The push-management form
        // draws itself after super.Y2().
        if( x1() != null ) {
            ((AuthActivityCallbacks) x1()).getManagePushForm().drawForm();
        }
    }

}
