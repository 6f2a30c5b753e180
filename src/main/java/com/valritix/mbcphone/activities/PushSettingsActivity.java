package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import app.ui.PushSettingsPresenter;

/**
 * The push settings screen: the switches of PushSettingsPresenter.
 */
public class PushSettingsActivity extends BaseActivity {

    private PushSettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        presenter = new PushSettingsPresenter(this);
        presenter.inflateInto(container);
    }

    /**
     * The auth-code switch follows what ManagePushActivity (request 45) did: its BindActionType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 45 && resultCode == RESULT_OK && data != null) {
            presenter.onBindResult(data.getIntExtra("BindActionType", 0));
        }
    }

    /**
     * Puts the switches back after a settings change failed.
     */
    public void refreshSwitches() {
        presenter.refresh();
    }
}
