/*
 * Declares PIN creation and the listener types that report the results of PIN creation, PIN reset
 * and PIN-based sign-in. Each listener has one success method and an error method that takes a
 * DocumentError.
 */
package app.auth;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByPinResponse;

public interface PinCodeApi {
    interface CreatePinListener {
        void onPinCreated(String pinCode, boolean result, boolean allowServerTouch);
        void onError(DocumentError error);
    }

    interface ResetPinListener {
        void onResetResult(boolean result);
        void onError(DocumentError error);
    }

    interface SigninListener {
        void onSigninSuccess(SigninByPinResponse.Verification verification, String hash);
        void onError(DocumentError error);
    }

    /**
     * Returns a value synchronously, while the server's verdict arrives later through
     * CreatePinListener.
     */
    String createPin(String pinCode, String userSessionId, String deviceId, boolean touchIdEnabled);
}
