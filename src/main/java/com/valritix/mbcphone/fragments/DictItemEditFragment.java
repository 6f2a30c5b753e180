/*
 * Shows the dictionary item edit form. It inflates its layout into rootView unless the host
 * activity, which must implement ActivityStateHolder, reports a restart; in that case it returns
 * no view.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class DictItemEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_dict_item_edit_form, container, false);
        return rootView;
    }

}
