/*
 * Presenter contract for the PIN screen: digit and backspace input, up navigation, fingerprint
 * sign-in, set-PIN mode and input reset, plus navigation and fingerprint callbacks from the parent
 * interfaces.
 */
package com.valritix.mbcphone.screen.auth.pin;

import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;

import app.auth2.ScreenNavigator;

import mvp.Presenter;

public interface PinCodePresenter<V> extends Presenter<V>,
        ScreenNavigator, FingerprintAuthenticator.AuthCallback {
    void authenticateWithFingerprint(FingerprintAuthenticator authenticator);

    boolean isTouchIdEnabled();

    void onHomePressed();

    void onBackspacePressed();

    void onDigitEntered(String digit);

    void setSetPinMode(boolean setPinMode);

    void resetEnteredPin();
}
