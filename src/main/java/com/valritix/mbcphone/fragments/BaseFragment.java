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
import core.BusRegistry;
import core.DataReceiverHolder;

/**
 * Base class for the fragments. It registers with BusRegistry in G2, unregisters in R2, releases
 * in W2, and keeps a pending-task cache for each fragment.
 */
public class BaseFragment extends Fragment implements DataReceiverHolder {

    protected ConcurrentHashMap<String, PendingTaskReceiver> cache;
    protected View rootView;
    protected MBSClient client;

    @Override
    public void B2(Bundle savedInstanceState) {
        super.B2(savedInstanceState);
        // The application context must be an MBSClient, or this cast fails.
        client = (MBSClient) x1().getApplicationContext();
        // A new cache is made on every B2 and returned by getCache.
        cache = new ConcurrentHashMap<>();
    }

    @Override
    public void G2() {
        super.G2();
        register();
    }

    @Override
    public void R2() {
        super.R2();
        unregister();
    }

    @Override
    public void W2() {
        super.W2();
        release();
    }

    @Override
    public void release() {
        BusRegistry.release(this);
    }

    public View getRootView() {
        return rootView;
    }

    protected void setupToolbar() {
        // Skipped when there is no view or x1() is not an AppCompatActivity. The layout must
        // contain R.id.toolbar.
        if (rootView != null && x1() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) x1();
            Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            activity.H0().v(false);
        }
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public ConcurrentHashMap<String, PendingTaskReceiver> getCache() {
        return cache;
    }

    @Override
    public void unregister() {
        BusRegistry.unregister(this);
    }

    @Override
    public void register() {
        BusRegistry.register(this);
    }
}
