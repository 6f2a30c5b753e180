package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.fragments.ConfirmPcTransactionFragment;

/**
 * Shows ConfirmPcTransactionFragment, with the intent's extras as its arguments.
 */
public class ConfirmPCTransactionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate() || savedInstanceState != null) {
            return;
        }
        ConfirmPcTransactionFragment fragment = new ConfirmPcTransactionFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
    }
}
