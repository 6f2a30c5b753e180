/*
 * Wraps BiometricPrompt so a caller can unlock a Cipher with a biometric check and get one of four
 * outcomes: cancel, error, success or pause. The prompt exists only when the device can use
 * biometrics; otherwise authenticate does nothing and no lifecycle observer is added. authenticate
 * stores the callback and starts the prompt 200 ms later on the main looper. The authInProgress
 * flag makes the first result, error or pause the only outcome reported for an attempt.
 */
package com.valritix.mbcphone.ms.biometric;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.dialog.DialogText;
import app.services.KeystoreCipherHelper;

import javax.crypto.Cipher;

/**
 * Вспомогательный класс для аутентификации по отпечатку пальца
 * через {@link androidx.biometric.BiometricPrompt}
 */

public class FingerprintAuthenticator implements LifecycleEventObserver {

    public interface AuthCallback {
        void onCancel();
        void onError();
        void onSucceeded();
        void onPaused();
    }

    /**
     * activity and handler stay null when biometrics are unavailable; every path that uses them
     * needs a prompt to exist.
     */
    private FragmentActivity activity;
    private final BiometricPrompt biometricPrompt;
    private AuthCallback authCallback;
    private Handler handler;

    /**
     * Set when a prompt starts and cleared by the first result, error or pause; callbacks that
     * arrive while it is false are ignored.
     */
    private boolean authInProgress;
    private final DialogText promptTexts;

    public FingerprintAuthenticator(FragmentActivity host, DialogText texts) {
        promptTexts = texts;
        biometricPrompt = KeystoreCipherHelper.canUseBiometrics(host)
            ? new BiometricPrompt(host, createCallback())
            : null;
        if (biometricPrompt != null) {
            activity = host;
            handler = new Handler(Looper.getMainLooper());
            activity.getLifecycle().addObserver(this);
        }
    }

    private BiometricPrompt.AuthenticationCallback createCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // No attempt is active (after pause or a finished result).
                // The cancel from onStateChanged arrives here after onPaused was
                // already reported, so it is dropped.
                if (!authInProgress) {
                    return;
                }
                authInProgress = false;
                if (authCallback != null) {
                    // отмена пользователем (errorCode == 10)
                    // или нажатие кнопки отмены диалога (errorCode == 13) -
                    // вызвать callback отмены авторизации, иначе - callback ошибки
                    switch (errorCode) {
                        case BiometricPrompt.ERROR_USER_CANCELED:
                        case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                            authCallback.onCancel();
                            break;
                        default:
                            authCallback.onError();
                    }
                }
                // A lockout goes to onError like any other error and also shows the prompt's
                // message as a long toast.
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    Toast.makeText(activity, errString, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                if (!authInProgress) {
                    return;
                }
                authInProgress = false;
                if (authCallback != null) {
                    authCallback.onSucceeded();
                }
            }
        };
    }

    /**
     * The caption becomes the title and the title text the description; the negative button shows
     * the message text, and pressing it arrives as ERROR_NEGATIVE_BUTTON, which maps to onCancel.
     * With confirmation off, a passive biometric can finish without an extra tap.
     */
    private BiometricPrompt.PromptInfo buildPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
            .setTitle(promptTexts.getCaption())
            .setDescription(promptTexts.getTitle())
            .setSubtitle("\n")
            .setConfirmationRequired(false)
            .setAllowedAuthenticators(15)
            .setNegativeButtonText(promptTexts.getMessage()).build();
    }

    /**
     * The flag is set right after launching, so the callback treats the coming outcome as
     * belonging to this attempt.
     */
    private void startPrompt(BiometricPrompt.PromptInfo prompt, BiometricPrompt.CryptoObject cryptoObject) {
        biometricPrompt.authenticate(prompt, cryptoObject);
        authInProgress = true;
    }

    /**
     * With no prompt or a null cipher nothing starts and no callback ever fires; otherwise the
     * listener replaces any earlier one.
     */
    public void authenticate(Cipher cipher, AuthCallback listener) {
        if (biometricPrompt != null && cipher != null) {
            authCallback = listener;
            // подготовка
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            BiometricPrompt.PromptInfo dialogInfo = buildPromptInfo();
            // запуск авторизации с задержкой
            handler.postDelayed(() -> this.startPrompt(dialogInfo, cryptoObject), 200);
        }
    }

    /**
     * Only a running attempt is cancelled and reported as paused; the caller must call
     * authenticate again to retry.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE && authInProgress) {
            authInProgress = false;
            biometricPrompt.cancelAuthentication();
            if (authCallback != null) {
                authCallback.onPaused();
            }
        }
    }

}
