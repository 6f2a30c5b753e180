/*
 * Inflates the free-document edit form layout for its host and returns no view when an attached
 * host asks to skip setup.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.siab.R;

import callbacks.ActivityStateHolder;

public class FreeDocumentEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When getActivity() is null, this guard does not cast it. Inflation proceeds instead.
        if ((getActivity() != null && ((ActivityStateHolder) getActivity()).shouldSkipSetup()))
            return null;

        // The view is stored in the inherited rootView field as well as being returned.
        rootView = inflater.inflate(R.layout.fragment_free_document_edit_form, container, false);

        return rootView;
    }
}
