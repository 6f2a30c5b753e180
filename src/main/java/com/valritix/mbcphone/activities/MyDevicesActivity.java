/*
 * Shows the device list screen: a toolbar with the manage-devices title and a MyDevicesFragment
 * added to R.id.content under its TAG. Up runs the plain back handling.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.valritix.mbcphone.screen.settings.mydevices.MyDevicesFragment;
import com.valritix.mbcphone.siab.R;

public class MyDevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.my_devices_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ThemeUtils.tintActionBarBackIcon(this);

        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(R.string.manage_devices_title);

        // After recreation the fragment manager restores the fragment, so it is not added again.
        // The toolbar setup above still runs each time.
        if (savedInstanceState != null) {
            return;
        }

        // The fragment gets an empty argument bundle.
        Bundle fragmentArguments = new Bundle();
        Fragment fragment = MyDevicesFragment.newInstance();
        fragment.setArguments(fragmentArguments);
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, MyDevicesFragment.TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
