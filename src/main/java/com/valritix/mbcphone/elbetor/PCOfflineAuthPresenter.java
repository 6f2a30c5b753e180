/*
 * Adapts the offline confirmation presenter to login. The auth profile UID and login stage come
 * from the fragment arguments, and the stage picks the request code, the worker class and whether
 * confirm-step fields are sent. Progress is shown by switching the host LoginView between its
 * progress view and the login form. Confirm, decline and dismiss run the base handling first, then
 * skip verification or restart the login flow. The host activity must implement LoginView, since
 * each of these casts it.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;

import app.account.DocumentActions;
import app.auth2.LoginView;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

/**
 * Презентер offline-подтверждения ElbeTor для аутентификации
 */

public class PCOfflineAuthPresenter extends PCOfflineConfirmPresenter {

    private final LoginStage loginStage;
    private final String authProfileUid;

    public PCOfflineAuthPresenter(BaseFragment fragment, ClientProfile activeProfile, Bundle savedState) {
        super(fragment, activeProfile, savedState);
        // requireArguments throws if the fragment has no arguments; a missing key just gives null.
        this.authProfileUid = fragment.requireArguments().getString("AuthProfileUID");
        this.loginStage = (LoginStage) fragment.requireArguments().getSerializable("LOGIN_STAGE");
        // Must agree with setWorkerTag: CONFIRM_AUTH pairs code 157 with ConfirmActionsDataWorker,
        // and every other stage pairs 124 with ElbeTorConfirmDataWorker.
        this.requestCode = loginStage == LoginStage.CONFIRM_AUTH
            ? 157
            : 124;
    }

    /**
     * The action key is appended to the worker class name before the unique id is added, so the
     * tag names both the worker and the action.
     */
    @Override
    protected void setWorkerTag(String actionKey) {
        String worker = loginStage == LoginStage.CONFIRM_AUTH
            ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker."
            : "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker.";
        workerTag = DocumentActions.withUniqueId(worker.concat(actionKey));
    }

    @Override
    protected void showProgressDialog() {
        // отобразить содержимое Login фрагмента
        ((LoginView) fragment.requireActivity()).showProgress();
    }

    @Override
    protected void hideProgressDialog() {
        // вернуть форму на экран
        ((LoginView) fragment.requireActivity()).showLoginForm();
    }

    /**
     * Every stage sends the profile UID and transaction name "auth". Only CONFIRM_AUTH adds the
     * step, operation type and auth type; "start_offline" maps to START, and any other action,
     * null included, maps to CHECK.
     */
    @Override
    protected void putRequestParams(String action) {
        bundle.putString("AuthProfileUID", authProfileUid);
        bundle.putString("PC_TRANSACTION_NAME", "auth");
        if (loginStage == LoginStage.CONFIRM_AUTH) {
            ActionFilter.ActionStage stage = "start_offline".equals(action)
                ? ActionFilter.ActionStage.START
                : ActionFilter.ActionStage.CHECK;
            bundle.putSerializable("CONFIRM_STEP", stage);
            // передать тип операции
            bundle.putSerializable("OperationType", ActionFilter.ActionPermission.AUTH);
            // AuthType (только вместе с OperationType)
            bundle.putSerializable("AuthType", ConfirmationMethod.PAY_CONTROL);
        }
    }

    /**
     * Base handling runs first, then login goes on without further verification.
     */
    @Override
    public void onConfirm(Bundle data) {
        super.onConfirm(data);
        ((LoginView) fragment.requireActivity()).skipVerification();
    }

    @Override
    public void onDecline(Bundle data) {
        super.onDecline(data);
        ((LoginView) fragment.requireActivity()).restartFlow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ((LoginView) fragment.requireActivity()).restartFlow();
    }

}
