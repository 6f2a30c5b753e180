package app.dialog;

import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;

/**
 * Neither method uses the callback it receives.
 */
public final class FingerprintCallbacks {
    public static void onFingerprintSuccess(FingerprintAuthenticator.AuthCallback callback) {
    }
    public static void onFingerprintError(FingerprintAuthenticator.AuthCallback callback) {
    }
}
