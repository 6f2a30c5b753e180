/*
 * Runs the PIN screen. Settings read at construction fix the PIN length, the triviality check and
 * fingerprint use, and digits from onDigitEntered and onBackspacePressed fill pinInput, plus a
 * confirmation buffer while a PIN is being created. Most view updates go to a PinView through a
 * main-looper Handler that exists only between attachView and detachView, and each notify method
 * rechecks the view so late posts do nothing. Fingerprint sign-in needs the settings, device
 * biometrics and a stored PIN hash in PinPrefs, and onError keeps the button from returning. Chat,
 * rates and ATM navigation first load cookies taken from cookieStore into the HTTP client.
 */
package com.valritix.mbcphone.screen.auth.pin;

import app.services.KeystoreCipherHelper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dialog.FingerprintCallbacks;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import javax.crypto.Cipher;

import app.auth2.NoOpViewHelper;

import okhttp3.OkHttpClient;

import app.client.AppContext;
import app.client.CookieStore;
import app.client.PinPrefs;

import core.AppInfo;
import app.base.CookieManager;

import app.account.ChatSettings;
import app.account.ValueParser;

public class PinPresenter implements PinCodePresenter<PinView> {
    /**
     * The four collaborator fields are package-private so PinPresenterInjector can assign them;
     * the constructor leaves them null, and attachView, fingerprint handling and navigation
     * dereference them without checks.
     */
    AppContext authContext;
    CookieStore cookieStore;
    OkHttpClient httpClient;
    PinPrefs pinStorage;
    /**
     * Bound to the main looper in attachView and set to null in detachView; post methods that
     * check it silently drop updates while no view is attached.
     */
    private Handler handler;

    /**
     * Required digit count, taken from settings with 4 as the fallback; attachView compares it
     * with the length saved in PinPrefs.
     */
    private int pinLength;
    private boolean checkPin;
    private boolean creatingPin;
    private boolean pinEnabled;
    /**
     * Digits of the PIN being entered, or of the first entry while creating one; it never grows
     * past pinLength because onDigitEntered stops appending at that length.
     */
    private final StringBuilder pinInput = new StringBuilder();

    /**
     * Confirmation digits, used only in creation mode once pinInput is full, and compared with
     * pinInput when they reach pinLength.
     */
    private final StringBuilder repeatInput = new StringBuilder();
    private boolean touchIdEnabled;
    /**
     * Title text set in attachView and restored after backspace or a mismatch; it keeps its value
     * across attaches, so a fingerprint hint set once stays until creation mode overwrites it.
     */
    private String hint;
    /**
     * Set by onError and cleared nowhere in this class, so it blocks showing or enabling the
     * fingerprint button for the rest of this presenter's life.
     */
    private boolean fingerprintFailed;
    private PinView view;

    /**
     * Settings are read only here, so later changes to the Auth settings apply only to a new
     * presenter; the injected fields are still null at this point.
     */
    public PinPresenter() {
        loadSettings();
    }

    private void notifyPinMismatch() {
        if (view != null) {
            view.showPinMismatch();
        }
    }

    private void notifyClose() {
        if (view != null) {
            view.closeScreen();
        }
    }

    private void notifySubmitPin() {
        if (view != null) {
            view.submitPin(pinInput.toString(), creatingPin);
        }
    }

    private void notifyDisableFingerprintButton() {
        if (view != null) {
            view.disableFingerprintButton();
        }
    }

    private void notifyEnableFingerprintButton() {
        if (view != null) {
            view.enableFingerprintButton();
        }
    }

    private void notifyHideFingerprintButton() {
        if (view != null) {
            view.hideFingerprintButton();
        }
    }

    private void notifyChatButtonVisible(boolean visible) {
        if (view != null) {
            view.setChatButtonVisible(visible);
        }
    }

    private void notifyTitle(String title) {
        if (view != null) {
            view.showTitle(title);
        }
    }

    private void notifyPinLength() {
        if (view != null) {
            view.showPinLength(pinLength);
        }
    }

    private void notifySubtitle(String subtitle) {
        if (view != null) {
            view.showSubtitle(subtitle);
        }
    }

    private void notifyShowFingerprintButton() {
        if (view != null) {
            view.showFingerprintButton();
        }
    }

    private void notifyPinLengthChanged() {
        if (view != null) {
            view.showPinLengthChanged();
        }
    }

    private void notifySignInWithFingerprint() {
        if (view != null) {
            view.signInWithFingerprint();
        }
    }

    private void hideFingerprintButton() {
        postHideFingerprintButton();
    }

    /**
     * Each post method queues its notify call on the main thread; the notify method rechecks view
     * because detachView may run between posting and execution.
     */
    private void postPinProgress(int progress) {
        if (handler != null) {
            handler.post(() -> notifyPinProgressNow(progress));
        }
    }

    /**
     * Each flag is true only for the exact string "1", so a missing or different value turns that
     * feature off.
     */
    private void loadSettings() {
        final FunctionalitySettings settings = MBSClient.getInstance().getAppServices().getFunctionalitySettings();

        pinLength = ValueParser.asInt(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_PIN_CODE_LENGTH.toString()), 4);
        checkPin = "1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_CHECK_PIN.toString()));

        pinEnabled = "1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_PIN_CODE.toString()));

        touchIdEnabled = "1".equals(settings.getSetting("Auth", FunctionalitySettings.SettingKey.AUTH_TOUCH_ID.toString()));
    }

    private void postPinCheckFailed() {
        if (handler != null) {
            handler.post(() -> notifyPinCheckFailed());
        }
    }

    private void postPinMismatch() {
        if (handler != null) {
            handler.post(() -> notifyPinMismatch());
        }
    }

    private void showRepeatPinPrompt() {
        postTitle(authContext.context.getString(R.string.repeat_pin_code));
    }

    private void postClose() {
        if (handler != null) {
            handler.post(() -> notifyClose());
        }
    }

    private void postSubmitPin() {
        // This post has no handler check, so it relies on a view being attached when the repeated
        // PIN is confirmed.
        handler.post(() -> notifySubmitPin());
    }

    private void postDisableFingerprintButton() {
        if (handler != null) {
            handler.post(() -> notifyDisableFingerprintButton());
        }
    }

    /**
     * Once onError has set fingerprintFailed, the fingerprint button is no longer enabled.
     */
    private void postEnableFingerprintButton() {
        if (fingerprintFailed) {
            return;
        }
        if (handler != null) {
            handler.post(() -> notifyEnableFingerprintButton());
        }
    }

    private void postHideFingerprintButton() {
        if (handler != null) {
            handler.post(() -> notifyHideFingerprintButton());
        }
    }

    private void postChatButtonVisible(boolean visible) {
        if (handler != null) {
            handler.post(() -> notifyChatButtonVisible(visible));
        }
    }

    private void postTitle(String title) {
        if (handler != null) {
            handler.post(() -> notifyTitle(title));
        }
    }

    private void postPinLength() {
        if (handler != null) {
            handler.post(() -> notifyPinLength());
        }
    }

    private void postSubtitle(String subtitle) {
        if (handler != null) {
            handler.post(() -> notifySubtitle(subtitle));
        }
    }

    private void postShowFingerprintButton() {
        // Same guard as in postEnableFingerprintButton: after onError the button is not shown
        // again, even when attachView asks for it.
        if (fingerprintFailed) {
            return;
        }
        if (handler != null) {
            handler.post(() -> notifyShowFingerprintButton());
        }
    }

    private void postPinLengthChanged() {
        if (handler != null) {
            handler.post(() -> notifyPinLengthChanged());
        }
    }

    private void postSignInWithFingerprint() {
        if (handler != null) {
            handler.post(() -> notifySignInWithFingerprint());
        }
    }

    // Rejects PINs made only of one repeated digit or of one ascending or descending run
    private boolean isPinNotTrivial(StringBuilder number) {

        // A null or empty buffer counts as trivial.
        if (number == null || number.length() == 0) {
            return false;
        }

        if (pinLength == 1) {
            // a one-digit PIN is accepted as is
            return true;
        }

        int consecutiveAscending = 0, consecutiveDescending = 0, sameAdjacentDigits = 0;

        // Neighbouring characters are compared by code point. For 4321 every pair descends, so
        // consecutiveDescending reaches 3; a pair that neither ascends, descends nor repeats adds
        // to no counter and resets nothing.
        for (int i = 0; i < number.length() - 1; i++) {
            int current = number.codePointAt(i);
            int next = number.codePointAt(i + 1);
            if (current + 1 == next) {
                consecutiveAscending++;
                consecutiveDescending = 0;
            } else if (current - 1 == next) {
                consecutiveDescending++;
                consecutiveAscending = 0;
            } else if (current == next) {
                sameAdjacentDigits++;
            }
        }

        // A PIN is trivial only when one counter covers all length - 1 pairs. Example: 1111 gives
        // sameAdjacentDigits 3 and is rejected, while 1235 gives consecutiveAscending 2 and is
        // accepted.
        return sameAdjacentDigits != number.length() - 1 &&
                consecutiveAscending != number.length() - 1 &&
                consecutiveDescending != number.length() - 1;
    }

    private void postClearPinDots() {
        if (handler != null) {
            handler.post(() -> notifyClearPinDots());
        }
    }

    private void postPinProgressAfterDelete(int length) {
        if (handler != null) {
            handler.post(() -> notifyPinProgress(length));
        }
    }

    private void notifyPinChecked() {
        if (view != null) {
            view.submitPin(pinInput.toString(), creatingPin, false);
        }
    }

    /**
     * Sends the completed unlock PIN with goBack false; saveIt carries creatingPin, which is false
     * on this path.
     */
    private void notifyPinEntered() {
        if (view != null) {
            view.submitPin(pinInput.toString(), creatingPin, false);
        }
    }

    private void notifyClearPinDots() {
        if (view == null) {
            return;
        }
        view.clearPinDots();
    }

    private void notifyPinProgress(int progress) {
        if (view != null) {
            view.showPinProgress(progress);
        }
    }

    private void notifyOpenAbout() {
        if (view != null) {
            view.openAbout();
        }
    }

    /**
     * Runs on the main thread through openChat. The cast requires the client's cookie jar to be a
     * CookieManager, which then receives the cookies AppInfo builds from cookieStore before the
     * chat screen opens; the auth listener is cleared only while a view is attached.
     */
    private void clearSessionAndOpenChat() {
        if (view != null) {
            authContext.setListener(null);
        }

        ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        if (view != null) {
            view.openChat();
        }
    }

    /**
     * Same steps as clearSessionAndOpenChat, ending with the ATM and offices screen.
     */
    private void clearSessionAndOpenAtmsOffices() {

        if (view != null) {
            authContext.setListener(null);
        }

        ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        if (view != null) {
            view.openAtmsOffices();
        }
    }

    private void notifyOpenUrl(String url) {
        if (view != null) {
            view.openUrl(url);
        }
    }

    /**
     * Same steps as clearSessionAndOpenChat, ending with the rates screen.
     */
    private void clearSessionAndOpenRates() {

        if (view != null) {
            authContext.setListener(null);
        }

        ((CookieManager) httpClient.cookieJar()).setCookies(AppInfo.getCookies(cookieStore));
        if (view != null) {
            view.openRates();
        }
    }

    private void notifyOpenPcQrScan() {
        if (view != null) {
            view.openPcQrScan();
        }
    }

    private void notifyPinProgressNow(int progress) {
        if (view != null) {
            view.showPinProgress(progress);
        }
    }

    private void notifyPinCheckFailed() {
        if (view != null) {
            view.showPinCheckFailed();
        }
    }

    @Override
    public void openRecovery() {
        NoOpViewHelper.noOp(this);
    }

    @Override
    public void openAtmsOffices() {
        if (handler != null) {
            handler.post(() -> clearSessionAndOpenAtmsOffices());
        }
    }

    @Override
    public void openServiceUrl(String url) {
        if (handler != null) {
            handler.post(() -> notifyOpenUrl(url));
        }
    }

    @Override
    public void authenticateWithFingerprint(FingerprintAuthenticator authDialog) {

        // The dialog starts only when biometrics may be used, the key named pin_code_key is
        // created and an encrypt cipher is built from it, in that order; if any step fails the
        // stored PIN hash is removed, which turns isTouchIdEnabled and the button checks false.
        boolean mayHaveFingerprintSensor = KeystoreCipherHelper.canUseBiometrics(authContext.getContext());
        boolean keyCreated = false;

        if (mayHaveFingerprintSensor) {
            keyCreated = KeystoreCipherHelper.createKey("pin_code_key");
        }

        Cipher cipher = null;

        if (mayHaveFingerprintSensor && keyCreated) {
            cipher = KeystoreCipherHelper.createEncryptCipher("pin_code_key");
        }


        if (mayHaveFingerprintSensor && keyCreated && cipher != null) {
            authDialog.authenticate(cipher, this);
        } else {
            pinStorage.removePinHash();
        }
    }

    @Override
    public void onCancel() {
        FingerprintCallbacks.onFingerprintCancel(this);
    }

    @Override
    public boolean isTouchIdEnabled() {
        // Both a non-empty stored hash and the touch-used flag are required.
        return !TextUtils.isEmpty(pinStorage.getPinHash()) && pinStorage.isTouchUsed();
    }

    @Override
    public void attachView(PinView v) {
        view = v;
        // Created on every attach, so posts from here on run on the UI thread in the order they
        // were queued.
        handler = new Handler(Looper.getMainLooper());

        // The stored length is overwritten before the comparison. So when the setting changes,
        // this attach shows only the length-changed tooltip and returns early, and the next attach
        // runs normally.
        final int oldPinLength = pinStorage.getPreviousPinLength(pinLength);

        pinStorage.setPreviousPinLength(pinLength);

        if (pinLength != oldPinLength) {
            postPinLengthChanged();
            return;
        }

        postPinLength();

        if (pinEnabled && touchIdEnabled) {

            // Availability is recomputed on each attach; when the device can no longer use
            // biometrics the stored hash is dropped, so the check below hides the button.
            authContext.fingerprintAvailable = KeystoreCipherHelper.canUseBiometrics(authContext.getContext());
            if (!authContext.fingerprintAvailable) {
                pinStorage.removePinHash();
            }

            if (pinStorage.getPinHash() != null && pinStorage.isTouchUsed()) {
                postShowFingerprintButton();
                // The buffers survive detach, so a partly entered PIN from an earlier attach
                // leaves the button disabled.
                if (pinInput.length() > 0) {
                    postDisableFingerprintButton();
                } else {
                    postEnableFingerprintButton();
                }

                hint = authContext.context.getString(R.string.enter_pin_or_use_fingerprint_to_enter_app);
            } else {
                postHideFingerprintButton();
            }

        } else {
            authContext.fingerprintAvailable = false;
            postHideFingerprintButton();
        }

        int hintId;
        // Creation mode hides the button even if it was shown above; since posts run in order,
        // this later hide wins. The title then asks for a PIN of pinLength digits.
        if (creatingPin) {
            postHideFingerprintButton();

            hintId = R.string.create_pin_code;
            hint = authContext.context.getString(R.string.create_pin_to_enter_app, pinLength);
        } else {
            hintId = R.string.enter;
            // A fingerprint hint set above, or kept from an earlier attach, is not replaced.
            if (hint == null) {
                hint = authContext.context.getString(R.string.enter_pin_to_enter_app);
            }
        }

        postSubtitle(authContext.context.getString(hintId));
        postTitle(hint);

        postChatButtonVisible(ChatSettings.isUnauthorizedChatMode());
        v.setScanPcQrCodeVisible(!creatingPin && MBSClient.getInstance().getElbeTor().isEnabled());
    }

    @Override
    public void openChat() {
        if (handler != null) {
            handler.post(() -> this.clearSessionAndOpenChat());
        }
    }

    @Override
    public void onError() {
        // Set before posting so that later posts showing or enabling the button are suppressed.
        fingerprintFailed = true;
        hideFingerprintButton();
    }

    @Override
    public void onSucceeded() {
        postSignInWithFingerprint();
    }

    @Override
    public void onPaused() {
        FingerprintCallbacks.onFingerprintPaused(this);
    }

    @Override
    public void openRates() {
        if (handler != null) {
            handler.post(() -> clearSessionAndOpenRates());
        }
    }

    @Override
    public void onHomePressed() {
        // The stored PIN is reset in PinPrefs before the close is posted.
        pinStorage.resetPin();

        postClose();
    }

    @Override
    public void onBackspacePressed() {

        // In creation mode, backspace edits the confirmation entry while it has digits and the
        // first entry is full; otherwise it edits the first entry.
        if (creatingPin) {
            if (repeatInput.length() > 0 && pinInput.length() == pinLength) {
                repeatInput.deleteCharAt(repeatInput.length() - 1);
                postPinProgressAfterDelete(repeatInput.length());
                showRepeatPinPrompt();
            } else if (repeatInput.length() == 0 && pinInput.length() > 0) {
                postTitle(hint);
                pinInput.deleteCharAt(pinInput.length() - 1);
                postPinProgressAfterDelete(pinInput.length());

            }
        } else {
            if (pinInput.length() > 0) {
                postTitle(hint);
                pinInput.deleteCharAt(pinInput.length() - 1);
                postPinProgressAfterDelete(pinInput.length());
            }
        }

        // After every key, the fingerprint button is disabled while digits are present and
        // enabled when the input is empty.
        if (authContext.fingerprintAvailable && !TextUtils.isEmpty(pinStorage.getPinHash()) && pinStorage.isTouchUsed()) {
            if (pinInput.length() > 0) {
                postDisableFingerprintButton();
            } else {
                postEnableFingerprintButton();
            }
        }
    }

    @Override
    public void onDigitEntered(String number) {

        if (creatingPin) {
            // Once the first entry is full, digits go to repeatInput; when both are full, further
            // digits are ignored.
            if (pinInput.length() == pinLength) {
                if (repeatInput.length() == pinLength) {
                    return;
                }

                repeatInput.append(number);
                showRepeatPinPrompt();
                postPinProgress(repeatInput.length());

                if (repeatInput.length() == pinLength) {
                    // A mismatch clears both buffers, so the user starts again from the first
                    // entry.
                    if (!pinInput.toString().equals(repeatInput.toString())) {
                        repeatInput.setLength(0);
                        pinInput.setLength(0);

                        postPinMismatch();
                        postClearPinDots();
                        postTitle(hint);

                        return;
                    }

                    // A match marks the PIN as set, then submits with the two-argument call when
                    // touch ID is enabled and fingerprint is available, otherwise with goBack
                    // false.
                    pinStorage.setPinSet(true);

                    if (creatingPin && touchIdEnabled && authContext.fingerprintAvailable) {
                        postSubmitPin();
                    } else {
                        if (handler != null) {
                            handler.post(() -> notifyPinChecked());
                        }
                    }
                    return;
                }
            } else if (pinInput.length() < pinLength) {
                // The title is reset to hint on each digit of the first entry, replacing a repeat
                // prompt left from an earlier round.
                postTitle(hint);
                pinInput.append(number);
                postPinProgress(pinInput.length());

                if (pinInput.length() == pinLength) {
                    // Trivial PINs are rejected only when checkPin is on; the first entry is
                    // cleared and the check-failed message is shown.
                    if (checkPin && !isPinNotTrivial(pinInput)) {
                        pinInput.setLength(0);

                        postPinCheckFailed();
                    } else {
                        showRepeatPinPrompt();
                    }

                    // Dots are cleared whether the PIN was accepted or rejected, so the next entry
                    // starts from zero.
                    postClearPinDots();
                }
            }
        } else {

            // When unlocking, digits past pinLength are ignored, so the full PIN is submitted only
            // once.
            if (pinInput.length() == pinLength) {
                return;
            }
            pinInput.append(number);
            postPinProgress(pinInput.length());
            if (pinInput.length() == pinLength) {
                if (handler != null) {
                    handler.post(() -> notifyPinEntered());
                }
            }
        }

        // Reached only when no early return ran, so after a mismatch or a completed confirmation
        // the button state is left as it was.
        if (authContext.fingerprintAvailable && !TextUtils.isEmpty(pinStorage.getPinHash()) && pinStorage.isTouchUsed()) {
            if (pinInput.length() > 0) {
                postDisableFingerprintButton();
            } else {
                postEnableFingerprintButton();
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setSetPinMode(boolean creatingPin) {
        // attachView reads this flag to pick the title and to hide the fingerprint button, so set
        // it before attaching.
        this.creatingPin = creatingPin;
    }

    @Override
    public void resetEnteredPin() {
        // Both the first buffer and repeatInput are cleared.
        pinInput.setLength(0);
        repeatInput.setLength(0);
    }

    @Override
    public void detachView() {
        // Posts already queued still run but find view null and do nothing; the digit buffers are
        // kept for the next attach.
        handler = null;
        view = null;
    }

    @Override
    public void openPcQrScan() {
        if (handler != null) {
            handler.post(() -> notifyOpenPcQrScan());
        }
    }

    @Override
    public void openAbout() {
        if (handler != null) {
            handler.post(() -> notifyOpenAbout());
        }
    }
}
