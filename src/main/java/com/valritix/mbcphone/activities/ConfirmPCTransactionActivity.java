package com.valritix.mbcphone.activities;

import android.os.Bundle;

import com.valritix.mbcphone.elbetor.transactions.PCTransactionActivity;
import com.valritix.mbcphone.fragments.ConfirmPcTransactionFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Shows ConfirmPcTransactionFragment, with the intent's extras as its arguments, and lets
 * PCTransactionActivity drive the confirmation steps on its views.
 */
public class ConfirmPCTransactionActivity extends BaseActivity {

    private PCTransactionActivity transactionController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.confirm_pctransaction_activity);
        if (savedInstanceState == null) {
            ConfirmPcTransactionFragment fragment = new ConfirmPcTransactionFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment).commit();
        }
        transactionController = new PCTransactionActivity(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (transactionController != null) {
            transactionController.checkFinish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (transactionController != null) {
            transactionController.saveState(outState);
        }
    }
}
