package com.valritix.mbcphone.activities;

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
     * Puts the switches back after a settings change failed.
     */
    public void S0() {
        presenter.refresh();
    }
}
