package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.application.MBSClient;

/**
 * Opened from a push notification (action "ReceivePushAction"). Without a session MBSClient has
 * already handed the extras on and sent the user to sign in; with one, the extras go to the push
 * manager here. The screen closes at once either way.
 */
public class ReceivePushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!shouldAbortCreate() && getIntent().getExtras() != null) {
            MBSClient.getInstance().getPushManager().onNotificationRead(getIntent().getExtras());
        }
        finish();
    }
}
