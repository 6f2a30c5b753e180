/*
 * Presenter for a binding step confirmed online. It fills the request bundle with the profile uid,
 * a transaction name picked from the action mode, and the bind name. It then sends the outcome to
 * the hosting activity's bind view: a confirm reports success through onResult, and a decline
 * closes the flow through onError. Both paths hide progress first. The profile uid and key id pass
 * through saveState and restoreState under the same keys that putRequestParams and restoreProfiles
 * use.
 */
package app.elbetor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.PCOnlineConfirmBasePresenter;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.widget.binding.BindStrategy;

import java.util.ArrayList;

import callbacks.AuthActivityCallbacks;

public class ActionBindPresenter extends PCOnlineConfirmBasePresenter implements BindStrategy {
  private int actionMode;
  private String authProfileUid;
  private String bindName;

  public ActionBindPresenter(BaseFragment fragment, ClientProfile clientProfile, Bundle callbacks, int actionMode) {
    super(fragment, clientProfile, callbacks);
    this.actionMode = actionMode;
  }

  /**
   * Modes 0, 1 and 2 map to "managedevice". Every other value, negatives included, maps to
   * "managepush", so mode 3 gives "managepush".
   */
  private String getTransactionName() {
    String transactionName;
    switch (this.actionMode) {
      case 0:
      case 1:
      case 2:
        transactionName = "managedevice";
        break;
      default:
        transactionName = "managepush";
    }

    return transactionName;
  }

  @Override
  protected void putRequestParams(String actionId) {
    this.bundle.putString("AuthProfileUID", this.authProfileUid);
    this.bundle.putString("PC_TRANSACTION_NAME", this.getTransactionName());
    this.bundle.putString("BindName", this.bindName);
  }

  @Override
  public void submit() {
  }

  @Override
  public void restoreState(Bundle state) {
    // Each key is checked on its own, so a bundle that carries only one of them leaves the other
    // field unchanged.
    if (state != null && state.containsKey("AuthProfileUID")) {
      this.authProfileUid = state.getString("AuthProfileUID");
    }

    if (state != null && state.containsKey("PC_KEY_ID")) {
      this.keyId = state.getString("PC_KEY_ID");
    }

  }

  @Override
  public void onConfirm(Bundle params) {
    this.onResult(params);
  }

  @Override
  public void onDecline(Bundle params) {
    this.onError(params);
  }

  @Override
  public void onError(Bundle params) {
    this.hideProgress();
    ((AuthActivityCallbacks) this.fragment.requireActivity()).getBindView().closeFlow();
  }

  @Override
  public void restoreProfiles(Bundle bundle) {
    // The uid from the bundle defaults to an empty string. When the profile list holds exactly one
    // entry, that entry's alias replaces it; with two or more entries the bundle value stays.
    this.authProfileUid = bundle.getString("AuthProfileUID", "");
    ArrayList<CryptoKeyInfo> profiles = bundle.getParcelableArrayList("Profiles");
    if (profiles != null) {
      profiles = bundle.getParcelableArrayList("Profiles");
      if (profiles.size() == 1) {
        this.authProfileUid = (profiles.get(0)).getAlias();
      }
    }

    this.keyId = bundle.getString("PC_KEY_ID");
    this.bindName = bundle.getString("BindName", null);
  }

  @Override
  public void onResult(Bundle params) {
    this.hideProgress();
    ((AuthActivityCallbacks) this.fragment.requireActivity()).getBindView().onSuccess(params);
  }

  @Override
  public void renderForm(ViewGroup container) {
    // Old views are cleared before drawing, and the next button is left disabled once proceed has
    // started the request.
    container.removeAllViews();
    this.draw();
    this.proceed();
    ((AuthActivityCallbacks) this.fragment.requireActivity()).getBindView().setNextEnabled(false);
  }

  @Override
  public void saveState(Bundle state) {
    // The bind name is not saved here; only restoreProfiles sets it.
    super.saveState(state);
    state.putString("AuthProfileUID", this.authProfileUid);
    state.putString("PC_KEY_ID", this.keyId);
  }
}
