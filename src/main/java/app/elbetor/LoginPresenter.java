/*
 * Presenter for the confirmation step of login. The login stage read from the fragment arguments
 * picks the request code, the worker action and whether extra confirmation fields go into the
 * request. Progress, hiding progress and both outcomes go to the hosting activity as a LoginView.
 * Confirm skips verification and decline restarts the login flow.
 */
package app.elbetor;

import android.os.Bundle;

import app.account.DocumentActions;
import app.auth2.LoginView;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.PCOnlineConfirmBasePresenter;
import com.valritix.mbcphone.screen.model.LoginStage;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

public class LoginPresenter extends PCOnlineConfirmBasePresenter {
  private final String authProfileUid;
  private final LoginStage loginStage;

  public LoginPresenter(BaseFragment fragment, ClientProfile clientProfile, Bundle callbacks) {
    super(fragment, clientProfile, callbacks);
    this.authProfileUid = fragment.requireArguments().getString("AuthProfileUID");
    this.loginStage = (LoginStage) fragment.requireArguments().getSerializable("LOGIN_STAGE");
    // CONFIRM_AUTH gives 157. Any other stage, including a missing one, gives 124.
    this.requestCode = this.loginStage == LoginStage.CONFIRM_AUTH ? 157 : 124;
  }

  @Override
  protected void putRequestParams(String actionId) {
    this.bundle.putString("AuthProfileUID", this.authProfileUid);
    this.bundle.putString("PC_TRANSACTION_NAME", "auth");
    if (this.loginStage == LoginStage.CONFIRM_AUTH) {
      // The "start_online" action id gives START; any other id gives CHECK.
      ActionFilter.ActionStage step = "start_online".equals(actionId) ? ActionFilter.ActionStage.START : ActionFilter.ActionStage.CHECK;
      this.bundle.putSerializable("CONFIRM_STEP", step);
      this.bundle.putSerializable("OperationType", ActionFilter.ActionPermission.AUTH);
      this.bundle.putSerializable("AuthType", ConfirmationMethod.PAY_CONTROL);
    }
  }

  @Override
  protected void showLoading() {
    ((LoginView) this.fragment.requireActivity()).showProgress();
  }

  @Override
  public void draw() {
    super.draw();
    // Drawing starts the request right away, without waiting for user input.
    this.proceed();
  }

  @Override
  public void onConfirm(Bundle params) {
    ((LoginView) this.fragment.requireActivity()).skipVerification();
  }

  @Override
  public void onDecline(Bundle params) {
    ((LoginView) this.fragment.requireActivity()).restartFlow();
  }

  @Override
  protected void setWorkerAction(String actionId) {
    // Both prefixes end with a dot, so action id "start_online" gives
    // "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker.start_online" before
    // withUniqueId runs.
    String action = this.loginStage == LoginStage.CONFIRM_AUTH ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker." : "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker.";
    this.workerAction = DocumentActions.withUniqueId(action.concat(actionId));
  }

  /**
   * Hiding progress here shows the login form again.
   */
  @Override
  protected void hideProgress() {
    ((LoginView) this.fragment.requireActivity()).showLoginForm();
  }
}
