/*
 * Pairs each of the five authentication requests with a success method and an error method. A
 * caller can learn the outcome of a signature-method lookup, a code send, a password sign-in, a
 * code check or a device registration.
 */
package app.auth;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.auth.CheckConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.ConfirmationCodeResponse;
import com.valritix.mbcphone.screen.model.docs.auth.GetSignatireMethodsResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SendDeviceMacResponse;
import com.valritix.mbcphone.screen.model.docs.auth.SigninByLoginAndPasswordResponse;

import java.util.List;

public interface AuthCallback {
    void onSignatureMethods(List<GetSignatireMethodsResponse.SignatureConfirmation> methods);
    void onSignatureMethodsError(DocumentError error);

    /**
     * contact is a phone number or device id when details is present, otherwise a name or token.
     * details is null when the reply had only the info block.
     */
    void onConfirmationRequired(String contact, ConfirmationCodeResponse.ConfiramationInfoDbo details);
    void onConfirmationCodeError(DocumentError error);

    void onSigninVerification(SigninByLoginAndPasswordResponse.Verification verification);
    void onSigninError(DocumentError error);

    void onCodeChecked(CheckConfirmationCodeResponse.ConfirmationInfo check);
    void onCheckCodeError(DocumentError error);

    void onDeviceMacSent(SendDeviceMacResponse.Verification verification);
    void onDeviceMacError(DocumentError error);
}
