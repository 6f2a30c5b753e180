package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;

import app.auth2.AuthFlowListener;
import app.auth2.ScreenNavigator;

import com.valritix.mbcphone.screen.auth.pin.PinCodeFragment;
import com.valritix.mbcphone.siab.R;

/**
 * Sets a new PIN code (PinCodeFragment in set mode). The PIN entered goes back to the caller as the
 * result extra "DATA"; leaving without one cancels.
 */
public class PinCodeActivity extends BaseActivity implements AuthFlowListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.activity_security_settings);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, PinCodeFragment.newInstance(getIntent().getBooleanExtra("SET_PIN_CODE", true), 2), PinCodeFragment.TAG)
                    .commit();
        }
    }

    private void finishWithPin(String pin) {
        setResult(RESULT_OK, new Intent().putExtra("DATA", pin));
        finish();
    }

    @Override
    public void submitPin(String pin, boolean usePinHash) {
        finishWithPin(pin);
    }

    @Override
    public void submitPin(String pin, boolean usePinHash, boolean useTouchId) {
        if (pin != null) {
            finishWithPin(pin);
        }
    }

    @Override
    public void openAbout(ScreenNavigator navigator) {
        finish();
    }

    @Override
    public void openRates(ScreenNavigator navigator) {
    }

    @Override
    public void openChat(ScreenNavigator navigator) {
    }

    @Override
    public void openPcQrScan(ScreenNavigator navigator) {
    }

    @Override
    public void openRecovery(ScreenNavigator navigator) {
    }

    @Override
    public void openServiceUrl(ScreenNavigator navigator) {
    }

    @Override
    public void signIn(boolean autoLogin, String login, String password) {
    }

    @Override
    public void resetPin() {
    }

    @Override
    public String getLogin() {
        return null;
    }

    @Override
    public void closePinScreen() {
        finish();
    }

    @Override
    public void openAtmsOffices(ScreenNavigator navigator) {
    }

    @Override
    public void resetAndReload() {
        finish();
    }

    @Override
    public void skipPinSetup() {
        finish();
    }
}
