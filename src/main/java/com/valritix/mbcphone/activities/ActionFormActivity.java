/*
 * Hosts a form screen run by ActionFormController, which the activity creates with the saved state
 * and then asks to refresh its dialog. The activity passes UI saving, incoming SMS codes and the
 * readiness question on to that controller. As a Notifier it reports whether a code is wanted now
 * and when the screen was created.
 */
package com.valritix.mbcphone.activities;

import app.state.Notifier;
import app.util.ThemeUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.action.ActionFormController;

import java.util.Calendar;

public class ActionFormActivity extends BaseActivity implements Notifier {
    private long startTime;
    private ActionFormController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When BaseActivity's shouldAbortCreate() is true, the layout, the toolbar setup and the
        // controller creation are all skipped.
        if (shouldAbortCreate()) {
            return;
        }

        setContentView(R.layout.action_form_activity);
        setupToolbar(savedInstanceState);
        // getStartTime() returns this timestamp, in epoch milliseconds.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The toolbar is first installed as the action bar so up-navigation and the back-icon tint
     * apply, then hidden together with the app bar. The controller is created here, after
     * setContentView, with the saved state so it can restore its UI, and refreshDialog() then
     * brings its dialog up to date.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);

        getSupportActionBar().hide();

        findViewById(R.id.appbar).setVisibility(View.GONE);

        controller = new ActionFormController(this, savedInstanceState);
        controller.refreshDialog();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Navigates back first, then hides the soft keyboard so it does not stay open over
                // the previous screen.
                super.onBackPressed();
                Keyboard.hideKeyboard(this);
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires that onCreate did not abort, since the controller is only created there.
        controller.saveUiState(outState);
    }

    @Override
    public void enterAuthCode(String code) {
        controller.submitSmsCode(code);

    }

    @Override
    public boolean isReady() {
        // A code from enterAuthCode() is wanted only while the controller waits for one.
        return controller.isWaitingForSmsCode();
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }
}
