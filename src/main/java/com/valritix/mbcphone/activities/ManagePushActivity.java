/*
 * Hosts the push binding flow. A ManagePushFragment holding a copy of the intent extras fills
 * R.id.content, and a BindPushPresenter drives the steps. Back and Up go to the presenter rather
 * than closing the screen, and saved state is written by the presenter. An incoming code is passed
 * to the presenter, and readiness is true only at its SMS step. The creation time is returned as
 * the start time.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.valritix.mbcphone.fragments.ManagePushFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.binding.BindPushPresenter;
import com.valritix.mbcphone.widget.binding.BindFlowView;

import app.state.Notifier;

import java.util.Calendar;

import callbacks.AuthActivityCallbacks;

public class ManagePushActivity extends BaseActivity implements AuthActivityCallbacks,
        Notifier {

    private BindFlowView presenter;
    private long startTime;

    @Override
    public void enterAuthCode(String code) {

        presenter.setCode(code);
    }

    @Override
    public boolean isReady() {
        // Ready only while the presenter is at its SMS step.
        return presenter.isSmsStep();
    }

    @Override
    public void onBackPressed() {

        presenter.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.manage_push_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ThemeUtils.tintActionBarBackIcon(this);

        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        // The title is left empty on this screen.
        titleView.setText("");

        // On recreation the restored fragment in R.id.content is reused. Otherwise a new one is
        // created.
        ManagePushFragment fragment = savedInstanceState != null
                ? (ManagePushFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            Bundle args = getIntent().getExtras();
            Bundle fragmentArguments = new Bundle();
            // The intent must carry extras, since they are copied into the fragment's arguments.
            fragmentArguments.putAll(args);
            fragment = new ManagePushFragment();
            fragment.setArguments(fragmentArguments);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            fragmentTransaction.commit();
        }

        // A new presenter is built on every creation, restoring from the saved bundle.
        presenter = new BindPushPresenter(fragment, savedInstanceState);
        // Wall-clock milliseconds at creation, reset on each recreation.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        presenter.saveState(savedInstanceState);
    }

    @Override
    public BindFlowView getPresenter() {
        return presenter;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }
}
