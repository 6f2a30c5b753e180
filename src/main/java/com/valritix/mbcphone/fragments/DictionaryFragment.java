package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.DictionaryController;
import core.ActivityStateHolder;

public class DictionaryFragment extends BaseFragment {

    private DictionaryController dictController;

    @Override
    public void B2(Bundle savedInstanceState) {
        super.B2(savedInstanceState);
        // On restart no controller is made; onCreateView exits under the same check.
        if (((ActivityStateHolder) x1()).isRestarting()) {
            return;
        }
        dictController = new DictionaryController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (((ActivityStateHolder) x1()).isRestarting()) {
            return null;
        }

        // The controller builds the view itself from savedInstanceState.
        rootView = dictController.createView(savedInstanceState);
        return rootView;
    }

    @Override
    public void R2() {
        super.R2();
        // The controller pauses after the base class has unregistered from BusRegistry.
        dictController.pause();
    }

    @Override
    public void W2() {
        super.W2();
        // The controller stops after the base class has released its BusRegistry entries.
        dictController.stop();
    }

    @Override
    public void X2(Bundle outState) {
        super.X2(outState);
        // Controller state is written after the superclass has saved its own.
        dictController.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    // Listeners of the dictionary named by the DictionaryName argument are
                    // notified before the list reloads.
                    String name = C1().getString("DictionaryName");
                    client.getNotifier().notifyChanged(name);
                    dictController.reload();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
