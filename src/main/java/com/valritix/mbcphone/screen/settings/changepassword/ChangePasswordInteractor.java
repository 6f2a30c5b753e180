/*
 * Sends a password-change request document to the server and reports the outcome to a single
 * listener. requestPasswordChange fills the request with the current and new passwords and the
 * session id, then hands it to the injected DocumentManager. Its callback parses the reply as a
 * ChangePasswordResponse and forwards either the next verification step with a message, or the
 * DocumentError. The presenter registers itself as the listener; while none is set, results are
 * dropped.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.settings.ChangePasswordRequest;
import com.valritix.mbcphone.screen.model.docs.settings.ChangePasswordResponse;
import com.valritix.mbcphone.siab.R;

import javax.inject.Inject;

import app.client.DocumentManager;

/**
 * Interactor из M-P-V паттерна.
 */
public class ChangePasswordInteractor {

    /**
     * Read each time a callback fires, not when the request is sent.
     */
    public ChangePasswordListener listener;

    @Inject
    DocumentManager documentService;

    public ChangePasswordInteractor() {
        // Fills documentService through the app component; it must be set before
        // requestPasswordChange is called.
        MBSClient.getAppComponent().injectChangePasswordPresenter(this); // инжектим документ сервис
    }

    public void requestPasswordChange(String oldPassord, String newPassword, String sessionId) {
        final ChangePasswordRequest request = new ChangePasswordRequest();
        ChangePasswordRequest.PasswordInfo passwordInfo = request.passwordInfo;
        passwordInfo.currentPassword = oldPassord;
        passwordInfo.newPassword = newPassword;
        request.userSessionId = sessionId;

        documentService.sendDocument(request, new DocumentManager.DocumentCallback() {
            @Override
            public void onSuccess(BaseDocument document) {
                if (listener != null) {
                    ChangePasswordResponse response = (ChangePasswordResponse) document;

                    // The server's message is used when it is non-empty; otherwise a localized
                    // success text is used.
                    String msg = !TextUtils.isEmpty(response.nextStep.message)
                            ? response.nextStep.message
                            : MBSClient.getInstance().getResources().getString(R.string.password_successful_changed);
                    listener.onPasswordChanged(response.getNextStep(), msg);
                }
            }

            @Override
            public void onError(DocumentError error) {
                // The listener is read once into a local, so the null check and the call see the
                // same object.
                ChangePasswordListener l = listener;
                if (l != null) {
                    l.onError(error);
                }
            }

            @Override
            public BaseDocument parseDocument(String text) {
                // If parsing throws, the exception is dropped and null is returned as the
                // document.
                BaseDocument document = null;
                try {
                    document = DocumentUtils.stringToXml(text, ChangePasswordResponse.class);
                } catch (Exception e) {

                }
                return document;
            }


        });
    }
}
