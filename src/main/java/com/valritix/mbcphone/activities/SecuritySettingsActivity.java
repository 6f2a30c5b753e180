package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.screen.settings.changepassword.ChangePasswordFragment;
import com.valritix.mbcphone.siab.R;

import security.SecurityFragment;

/**
 * Security settings (SecurityFragment); with the extra CHANGE_PASSWORD it shows the password change
 * form instead.
 */
public class SecuritySettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.activity_security_settings);
        if (savedInstanceState == null) {
            boolean changePassword = getIntent().getBooleanExtra("CHANGE_PASSWORD", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, changePassword ? ChangePasswordFragment.newInstance(true) : new SecurityFragment())
                    .commit();
        }
    }
}
