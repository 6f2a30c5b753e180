package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;

import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.SaveErrorCallback;

import com.altatro.elbetor.sdk.ElbeTor;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.keys.KeyRegisterPresenter;
import com.valritix.mbcphone.fragments.RegisterPckeyFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Registers a PayControl key. The key's QR code is scanned first (PCQRScannerActivity); the
 * scanned key then goes to KeyRegisterPresenter, which runs the registration steps in
 * RegisterPckeyFragment's views.
 */
public class RegisterPCKeyActivity extends BaseActivity {

    private KeyRegisterPresenter presenter;

    private ElbeTor getElbeTor() {
        return MBSClient.getInstance().getElbeTor().getElbeTor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.register_pckey_activity);
        presenter = new KeyRegisterPresenter(this, savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new RegisterPckeyFragment()).commit();
            getElbeTor().startQrScan(getString(R.string.elbetor_add_key),
                    getString(R.string.elbetor_transaction_scan_qr_code), null, this, null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist now. A key restored from the saved state is bound at once;
        // before a scan the presenter has no key and binds nothing.
        if (presenter != null) {
            presenter.attachView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 15001) {
            return;
        }
        getElbeTor().onQrScanResult(requestCode, resultCode, data, new SaveErrorCallback() {
            @Override
            public void onSaveResult(String keyText, boolean isKey) {
                presenter.setKey(getElbeTor().parseTransaction(keyText));
                presenter.attachView();
            }

            @Override
            public void onError(ErrorMessage error) {
                // The scan was cancelled.
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }
}
