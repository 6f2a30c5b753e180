package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.util.concurrent.ConcurrentHashMap;

import app.cache.PendingTaskReceiver;
import bus.BusRegistry;
import app.contract.DataReceiverHolder;

/**
 * Base class for the fragments. Through BusRegistry it drops its receivers in onDestroy, takes them
 * off the bus in onPause, puts them back in onResume, and keeps a pending-task cache for each fragment.
 */
public class BaseFragment extends Fragment implements DataReceiverHolder {

    protected ConcurrentHashMap<String, PendingTaskReceiver> cache;
    protected View rootView;
    protected MBSClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context must be an MBSClient, or this cast fails.
        client = (MBSClient) getActivity().getApplicationContext();
        // A new cache is made on every onCreate and returned by getReceivers.
        cache = new ConcurrentHashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dropReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeReceivers();
    }

    public void resumeReceivers() {
        BusRegistry.release(this);
    }

    public View getRootView() {
        return rootView;
    }

    protected void setupToolbar() {
        // Skipped when there is no view or the activity is not an AppCompatActivity. The layout must
        // contain R.id.toolbar.
        if (rootView != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
        return cache;
    }

    public void unregister() {
        BusRegistry.unregister(this);
    }

    public void dropReceivers() {
        BusRegistry.register(this);
    }
}
