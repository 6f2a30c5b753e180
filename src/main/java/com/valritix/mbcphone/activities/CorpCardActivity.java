package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.fragments.CorpCardFragment;
import com.valritix.mbcphone.siab.R;

/**
 * One corporate card with its actions (CorpCardFragment). The extras, with the card under
 * "CorpCard", become the fragment's arguments.
 */
public class CorpCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.base_unrecoverable_activity);
        if (savedInstanceState == null) {
            CorpCardFragment fragment = new CorpCardFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
