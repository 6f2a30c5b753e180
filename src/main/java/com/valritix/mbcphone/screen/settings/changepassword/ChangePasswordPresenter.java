/*
 * Drives the password-change screen: it checks the three inputs, sends at most one request at a
 * time through the interactor, and turns the results into view calls. Every view update is posted
 * through a main-looper Handler, which exists only while a view is attached. The posted action
 * checks the view again, so results that arrive after detachView are dropped. inProgress blocks
 * duplicate submits, and passwordChanged makes a later attachView show the confirmation dialog
 * again.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.common.StepVerification;
import com.valritix.mbcphone.siab.R;

import javax.inject.Inject;

import app.client.AppContext;
import mvp.Presenter;

/**
 * Presenter из MVP паттерна
 */
public class ChangePasswordPresenter implements Presenter, ChangePasswordListener {

    private ChangePasswordInteractor interactor;
    private ChangePasswordView view;
    /**
     * Set when a request is sent. Cleared by onError and by a rejected step in onPasswordChanged,
     * but left set after a successful change.
     */
    private boolean inProgress;
    /**
     * Copied from the fragment's arguments through setAuthorizationCompleted; when true, any step
     * the server reports counts as success.
     */
    private boolean authorizationCompleted;

    @Inject
    AppContext contextHolder;
    /**
     * Created in attachView and nulled in detachView; the post helpers do nothing while it is
     * null.
     */
    private Handler mainHandler;

    /**
     * Set once a change is accepted with step NONE or while authorized; nothing here resets it.
     */
    private boolean passwordChanged;

    public ChangePasswordPresenter() {
        this.interactor = new ChangePasswordInteractor();
        this.interactor.listener = this;
    }

    private void postClearNewPasswords() {
        if (mainHandler != null) {
            mainHandler.post(() -> clearNewPasswords());
        }
    }
    private void postClearOldPassword() {
        if (mainHandler != null) {
            mainHandler.post(() -> clearOldPassword());
        }
    }
    private void clearNewPasswords() {
        // Checked again when the posted action runs, because the view may have detached after the
        // post.
        if (view != null) {
            view.clearNewPasswords();
        }
    }
    private void clearOldPassword() {
        if (view != null) {
            view.clearOldPassword();
        }
    }
    private void showError(String message) {
        if (view != null)
            view.showError(message);
    }
    private void showMessage(String message) {
        if (view != null)
            view.showMessageAndConfirm(message);
    }
    private void postError(String message) {
        if (mainHandler != null) {
            mainHandler.post(() -> showError(message));
        }
    }
    private void postMessage(String message) {
        if (mainHandler != null) {
            mainHandler.post(() -> showMessage(message));
        }
    }

    /**
     * Checks stop at the first failure, in field order. For example, old "x", new "" and confirm
     * "" reports the missing new password, not the missing confirmation. On failure the message is
     * posted as an error and false is returned.
     */
    private boolean validateFields(String oldPassword, String newPassword, String conirmPassword) {
        String errorMessage;
        if (oldPassword.length() == 0) {
            errorMessage = contextHolder.context.getString(R.string.need_enter_current_password);
        } else if (newPassword.length() == 0) {
            errorMessage = contextHolder.context.getString(R.string.need_enter_new_password);
        } else if (conirmPassword.length() == 0) {
            errorMessage = contextHolder.context.getString(R.string.need_enter_new_password_again);
        } else if (!newPassword.equals(conirmPassword)) {
            errorMessage = contextHolder.context.getString(R.string.new_password_not_equals_confirm_password);
        } else {
            return true;
        }

        postError(errorMessage);

        return false;
    }

    public void onMessageConfirmed() {
        // Reached from the fragment's dialog dismissal, for success messages and for P306 messages
        // alike.
        MBSClient.getInstance().getReminderManager().setSeizuresBlockVisible(true);
    }

    @Override
    public void onCreate() {
        ;
    }

    /**
     * Подключаем к нашему презентеру View, которую он будет "обслуживать". В нашем случае это ChangePasswordFragment
     * @param changePasswordView View, которую будем "обслуживать"
     */
    public void attachView(ChangePasswordView changePasswordView) {
        this.view = changePasswordView;
        mainHandler = new Handler(Looper.getMainLooper());

        // After a successful change, each new attach shows the confirmation dialog again, with
        // empty text.
        if (passwordChanged)
            postMessage("");
    }

    @Override
    public void attachView(Object changePasswordView) {
        // Untyped entry point from the Presenter interface; a view of any other type throws
        // ClassCastException.
        attachView((ChangePasswordView)changePasswordView);
    }

    @Override
    public void detachView() {
        this.view = null;
        mainHandler = null;
    }

    /**
     * @param oldPassword Текущий пароль
     * @param newPassword Новый пароль
     * @param conirmPassword Подтверждение нового пароля
     */
    public void changePassword(String oldPassword, String newPassword, String conirmPassword) {

        // Validation runs before the in-progress check, so input errors still appear while a
        // request is pending.
        if (!validateFields(oldPassword, newPassword, conirmPassword)) {
            return;
        }

        if (inProgress)
            return;
        inProgress = true;
        // The session id is taken from the injected AppContext at send time.
        interactor.requestPasswordChange(oldPassword, newPassword, contextHolder.getUserSessionId());
    }

    @Override
    public void onError(DocumentError error) {

        inProgress = false;

        // P306 is shown as a confirmation dialog instead of an error tooltip, and no fields are
        // cleared.
        if ("P306".equals(error.message.code)) {
            postMessage(error.message.text);
            return;
        }

        postError(error.message.text);

        // Without a code there is no field to clear, so only the error text is shown.
        if (TextUtils.isEmpty(error.message.code)) return;

        switch (error.message.code) {

            case "P314":
                // Неверный текущий пароль
                postClearOldPassword();
                break;

            case "P3141":
            case "P3142":
            case "P3143":
            case "P3144":
            case "P3145":
                // Ошибки, связанные с новым паролем
                postClearNewPasswords();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPasswordChanged(StepVerification stepVerification, String msg) {

        // Cases: authorized, with any step, counts as success. Not authorized with NONE counts as
        // success. Not authorized with MAC shows the message but leaves passwordChanged false. Not
        // authorized with any other step, null included, posts the failure error and no message.
        if (authorizationCompleted || stepVerification != StepVerification.MAC) {

            if (authorizationCompleted || stepVerification == StepVerification.NONE) {

                // Left true so the screen accepts no further submits after the change.
                inProgress = true;
                passwordChanged = true;

            } else {

                inProgress = false;
                postError(contextHolder.context.getString(R.string.password_change_failed));
                return;
            }
        }

        postMessage(msg);
    }

    /**
     * Must be called before a response arrives; the fragment calls it in setPresenter.
     */
    public void setAuthorizationCompleted(boolean authorizationCompleted) {

        this.authorizationCompleted = authorizationCompleted;
    }

}
