/*
 * Static hooks for fingerprint cancel and pause events that take an authentication callback; both
 * return without acting on it.
 */
package app.dialog;

import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;

public final class FingerprintCallbacks {
    public static void onFingerprintCancel(FingerprintAuthenticator.AuthCallback callback) {
    }
    public static void onFingerprintPaused(FingerprintAuthenticator.AuthCallback callback) {
    }
}
