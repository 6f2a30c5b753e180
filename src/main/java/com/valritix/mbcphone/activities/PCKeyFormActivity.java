/*
 * Shows key information through a KeyInfoPresenter created in onCreate with the activity.
 * showKeyInfo runs on every onResume, so the info is shown again each time the screen returns to
 * the foreground. Up runs the plain back handling.
 */
package com.valritix.mbcphone.activities;

import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.siab.R;

import app.elbetor.keys.KeyInfoPresenter;

public class PCKeyFormActivity extends BaseActivity {

    private KeyInfoPresenter keyController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.pckey_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);

        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(R.string.pckey_form_title);

        keyController = new KeyInfoPresenter(this);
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, including right after onCreate on first start, so keyController is
        // already set.
        keyController.showKeyInfo();
    }
}
