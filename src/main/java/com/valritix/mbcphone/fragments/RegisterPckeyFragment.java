/*
 * Inflates the fragment_register_pckey layout unless the host asks to skip setup, then relabels
 * its nextStepButton with the register_pckey_next_step string.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class RegisterPckeyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_register_pckey, container, false);

        Button button = rootView.findViewById(R.id.nextStepButton);
        button.setText(R.string.register_pckey_next_step);

        return rootView;
    }
}
