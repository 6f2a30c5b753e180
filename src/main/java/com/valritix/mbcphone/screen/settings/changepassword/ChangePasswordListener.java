/*
 * Interactor-to-presenter callbacks: either the next verification step with a message to show, or
 * a server error.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.StepVerification;

public interface ChangePasswordListener {
    void onPasswordChanged(StepVerification stepVerification, String message);
    void onError(DocumentError error);
}
