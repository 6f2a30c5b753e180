/*
 * Screen operations that the presenter calls, each from an action posted to the main looper.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

/**
 * View из MVP паттерна (представление)
 */
public interface ChangePasswordView {
    void showError(String message);
    void showMessageAndConfirm(String message);
    void clearOldPassword(); void clearNewPasswords();
}
