/*
 * Hosts a dictionary list whose view, lifecycle hooks and saved state are delegated to a
 * DictionaryController. The controller is built in onCreate only when the host is not restarting,
 * and onCreateView, onPause, onResume and onSaveInstanceState forward to it. A successful result
 * for request 55 notifies the application's notifier about the dictionary named in the arguments,
 * then refreshes the list.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.DictionaryController;
import callbacks.ActivityStateHolder;

public class DictionaryFragment extends BaseFragment {

    private DictionaryController dictController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return;
        }
        dictController = new DictionaryController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (((ActivityStateHolder) getActivity()).isRestarting()) {
            return null;
        }

        // The controller builds the whole view; savedInstanceState is passed so it can read back
        // what saveState put into the bundle.
        rootView = dictController.createView(savedInstanceState);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller detaches its search listeners after the base class has unregistered from BusRegistry.
        if (dictController != null) {
            dictController.onDestroyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller refreshes the list and attaches its search listeners after the base class has released its BusRegistry entries.
        if (dictController != null) {
            dictController.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dictController != null) {
            dictController.saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    // This path reads the DictionaryName argument, so arguments must be set. The
                    // notifier is told first, then the list is refreshed.
                    String name = getArguments().getString("DictionaryName");
                    client.getNotifier().notifyChanged(name);
                    dictController.refreshList();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
