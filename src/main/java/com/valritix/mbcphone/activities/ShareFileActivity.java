package com.valritix.mbcphone.activities;

import android.os.Bundle;

/**
 * Target of a file shared into the app (ACTION_SEND). The code names it only to keep push notices
 * and the PayControl session away from it; what it should do with the file is not known, so it
 * just closes.
 */
public class ShareFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
