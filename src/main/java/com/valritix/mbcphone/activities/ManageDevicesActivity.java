/*
 * Runs the device bind or unbind flow. The title follows the BindActionType extra, a
 * ManageDevicesFragment holding a copy of the intent extras fills R.id.content, and a
 * BindDevicePresenter drives the steps. Back and Up are both handed to the presenter instead of
 * closing the screen. Through the auth callbacks an incoming code goes to the presenter, and
 * readiness is true only while the presenter is at its SMS step. The creation time is kept and
 * returned as the start time.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.valritix.mbcphone.fragments.ManageDevicesFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.binding.BindDevicePresenter;
import com.valritix.mbcphone.widget.binding.BindFlowView;

import app.state.Notifier;

import java.util.Calendar;

import callbacks.AuthActivityCallbacks;

public class ManageDevicesActivity extends BaseActivity implements AuthActivityCallbacks,
        Notifier {

    private BindFlowView presenter;
    private long startTime;
    /**
     * Set in onCreate from BindActionType. The values 1 and 2 select the unbind title.
     */
    private int bindActionType = 0;

    private int getTitleResId() {

        // The values 1 and 2 give the unbind title, and 0 or any other value gives the bind title.
        switch (bindActionType) {
            case 1:
            case 2:
                return R.string.unbind_device_page_title;
        }
        return R.string.bind_device_page_title;
    }

    @Override
    public void enterAuthCode(String code) {

        presenter.setCode(code);
    }

    @Override
    public boolean isReady() {
        return presenter.isSmsStep();
    }

    @Override
    public void onBackPressed() {

        // The presenter decides whether back steps within the flow or leaves.
        presenter.goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }

        setContentView(R.layout.manage_devices_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ThemeUtils.tintActionBarBackIcon(this);

        // getInt yields 0 when the extra is missing, which selects the bind title. The intent
        // itself must still carry extras.
        bindActionType = getIntent().getExtras().getInt("BindActionType");
        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(getTitleResId());

        // On recreation the restored fragment in R.id.content is reused. Otherwise a new one
        // receives a copy of the intent extras.
        ManageDevicesFragment fragment = savedInstanceState != null
                ? (ManageDevicesFragment) getSupportFragmentManager().findFragmentById(R.id.content) : null;
        if (fragment == null) {
            Bundle args = getIntent().getExtras();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putAll(args);
            fragment = new ManageDevicesFragment();
            fragment.setArguments(fragmentArguments);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            fragmentTransaction.commit();
        }

        // A new presenter is built on every creation around the current fragment, restoring from
        // the saved bundle.
        presenter = new BindDevicePresenter(fragment, savedInstanceState);
        // Wall-clock milliseconds at creation. The value is reset on each recreation and returned
        // by getStartTime.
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
