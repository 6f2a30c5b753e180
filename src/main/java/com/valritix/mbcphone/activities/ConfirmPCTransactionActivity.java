package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;

import app.elbetor.messages.ErrorInfoCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.SaveErrorCallback;

import com.altatro.elbetor.sdk.ElbeTor;
import com.altatro.elbetor.sdk.Transaction;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.transactions.PCTransactionActivity;
import com.valritix.mbcphone.fragments.ConfirmPcTransactionFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Shows ConfirmPcTransactionFragment, with the intent's extras as its arguments, and lets
 * PCTransactionActivity drive the confirmation steps on its views. Started without a transaction
 * (the sign-in's and PIN screen's QR link), it scans the transaction's QR code and imports it.
 */
public class ConfirmPCTransactionActivity extends BaseActivity {

    private PCTransactionActivity transactionController;

    private ElbeTor getElbeTor() {
        return MBSClient.getInstance().getElbeTor().getElbeTor();
    }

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
            if (!getIntent().hasExtra("PC_TRANSACTION") && !getIntent().hasExtra("PC_TRANSACTION_ID")) {
                getElbeTor().startQrScan(getString(R.string.pctransaction_view_title),
                        getString(R.string.elbetor_transaction_scan_qr_code), null, this, null);
            }
        }
        transactionController = new PCTransactionActivity(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15001) {
            getElbeTor().onQrScanResult(requestCode, resultCode, data, new SaveErrorCallback() {
                @Override
                public void onSaveResult(String text, boolean isKey) {
                    getElbeTor().importTransaction(text, new ErrorInfoCallback() {
                        @Override
                        public void onInfo(Transaction transaction) {
                            // onResume's checkFinish then runs the steps, as for a transaction handed in.
                            transactionController.setTransaction(transaction);
                        }

                        @Override
                        public void onError(ErrorMessage error) {
                            finish();
                        }
                    });
                }

                @Override
                public void onError(ErrorMessage error) {
                    // The scan was cancelled.
                    finish();
                }
            });
        }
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
