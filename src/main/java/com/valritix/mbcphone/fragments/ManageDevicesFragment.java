/*
 * Shows the device management layout and asks the host activity's presenter to draw the form each
 * time the fragment starts. The host must implement both ActivityStateHolder and
 * AuthActivityCallbacks, because the fragment casts it to each.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callbacks.ActivityStateHolder;
import callbacks.AuthActivityCallbacks;

import com.valritix.mbcphone.siab.R;

public class ManageDevicesFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // While the activity is restarting, no view is created.
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_manage_devices, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drawing on every onStart redraws the form after the user returns from another screen.
        if (this.getActivity() != null) {
            ((AuthActivityCallbacks) this.getActivity()).getPresenter().drawForm();
        }
    }
}
