package com.valritix.mbcphone.screen.auth.pin;

/**
 * Screen side of the PIN flow. PinPresenter posts each call to the main looper, except
 * setScanPcQrCodeVisible, which attachView calls directly.
 */
public interface PinView {

    void openAbout();

    void openAtmsOffices();

    void openPcQrScan();

    void openRates();

    void setScanPcQrCodeVisible(boolean visible);

    void signInWithFingerprint();

    void openChat();

    void openUrl(String url);

    void showPinLengthChanged();

    void disableFingerprintButton();

    void showPinMismatch();

    void showPinLength(int length);

    void showSubtitle(String res);

    void closeScreen();

    void clearPinDots();

    void hideFingerprintButton();

    void showPinCheckFailed();

    void showFingerprintButton();

    /**
     * PinPresenter still calls this with goBack always false once a PIN is complete.
     */
    @Deprecated
    void submitPin(String pinValue, boolean saveIt, boolean goBack);

    void showPinProgress(int progress);

    void showTitle(String title);

    void submitPin(String pinValue, boolean saveIt);

    void enableFingerprintButton();

    void setChatButtonVisible(boolean visible);
}
