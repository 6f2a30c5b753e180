/*
 * Sends PIN creation, PIN reset and PIN or touch sign-in documents through an injected
 * DocumentManager. Each operation reports its reply to its own public listener. PIN creation and
 * PIN sign-in never put the raw PIN in a request; they send AppInfo.hashPin of the PIN and device
 * id instead. createPin returns that hash right away, and signinWithTouchId sends a hash supplied
 * by the caller rather than computing one. Each reply is parsed into its response type, a parse
 * failure becomes null, and the reply is dropped when the matching listener is unset.
 */
package app.auth;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.auth.CreatePinCodeRequest;
import com.valritix.mbcphone.screen.model.docs.auth.CreatePinCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.ResetPinCodeRequest;
import com.valritix.mbcphone.screen.model.docs.auth.ResetPinCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByPinRequest;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByPinResponse;

import app.client.DocumentManager;
import core.AppInfo;

public class PinCodeManager implements PinCodeApi {
    public CreatePinListener createListener;
    public ResetPinListener resetListener;
    public SigninListener signinListener;
    /**
     * Package-private for PinCodeManagerAccessor; it must be set before any request method runs,
     * because each one calls it directly.
     */
    DocumentManager gateway;

    public PinCodeManager() {
        MBSClient.getAppComponent().injectPinCodeManager(this);
    }

    @Override
    public String createPin(final String pinCode, String userSessionId, String deviceId, boolean touchIdEnabled) {
        CreatePinCodeRequest request = new CreatePinCodeRequest();
        request.userSessionId = userSessionId;
        // Hashes with the device id, so a sign-in attempt has to use the same device id to produce
        // the same input.
        request.pin.pinHash = AppInfo.hashPin(pinCode, deviceId);

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, CreatePinCodeResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (createListener != null) {
                    CreatePinCodeResponse response = (CreatePinCodeResponse) document;
                    createListener.onPinCreated(pinCode, response.result.isResultSuccess(), response.result.isAllowServerTouch());
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (createListener != null)
                    createListener.onError(error);
            }
        });
        return request.pin.pinHash;
    }

    /**
     * Asks the server to reset the PIN for a device. No session id is set, and the listener gets
     * only the success flag.
     */
    public void resetPin(String deviceId) {
        ResetPinCodeRequest request = new ResetPinCodeRequest();
        request.data.deviceId = deviceId;

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, ResetPinCodeResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (resetListener != null) {
                    resetListener.onResetResult(((ResetPinCodeResponse) document).result.isResultSuccess());
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (resetListener != null)
                    resetListener.onError(error);
            }
        });
    }

    /**
     * Signs in with a caller-supplied hash tagged with the TouchID auth type. On success the same
     * hash is passed back to signinListener with the verification.
     */
    public void signinWithTouchId(final String hash, String deviceId) {
        SigninByPinRequest request = new SigninByPinRequest();
        request.pin.deviceId = deviceId;
        request.pin.hash = hash;
        request.pin.authType = "TouchID";

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, SigninByPinResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (signinListener != null) {
                    SigninByPinResponse response = (SigninByPinResponse) document;
                    signinListener.onSigninSuccess(response.verification, hash);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (signinListener != null)
                    signinListener.onError(error);
            }
        });
    }

    /**
     * Signs in by hashing the PIN with the device id through the same AppInfo.hashPin call as
     * createPin, tagging the request with the PIN auth type.
     */
    public void signinWithPin(String pinCode, String deviceId) {
        SigninByPinRequest request = new SigninByPinRequest();
        request.pin.deviceId = deviceId;
        final String pinHash = AppInfo.hashPin(pinCode, deviceId);
        request.pin.hash = pinHash;
        request.pin.authType = "PIN";

        gateway.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public BaseDocument parseDocument(String documentDataXml) {
                try {
                    return DocumentUtils.stringToXml(documentDataXml, SigninByPinResponse.class);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BaseDocument document) {
                if (signinListener != null) {
                    SigninByPinResponse response = (SigninByPinResponse) document;
                    // Passes back the computed hash, not the raw PIN, together with the
                    // verification.
                    signinListener.onSigninSuccess(response.verification, pinHash);
                }
            }

            @Override
            public void onError(DocumentError error) {
                if (signinListener != null)
                    signinListener.onError(error);
            }
        });
    }
}
