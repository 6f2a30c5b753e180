/*
 * Adapts the offline confirmation presenter to the bind-flow strategy. restoreProfiles and
 * restoreState supply the profile UID and bind name that putRequestParams sends, and the bind type
 * given at construction picks the transaction name. Confirmation goes on to onResult, which hides
 * progress and hands the data to the host's bind view. Decline and dismiss end in onError, which
 * closes the flow. The host activity must implement AuthActivityCallbacks, since each of these
 * casts it.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CryptoKeyInfo;
import com.valritix.mbcphone.widget.binding.BindStrategy;

import java.util.ArrayList;

import callbacks.AuthActivityCallbacks;

/**
 * Презентер offline-подтверждения операций привязки (managedevice / managepush)
 */

public class PCOfflineBindPresenter extends PCOfflineConfirmPresenter implements BindStrategy {

    // тип операции привязки
    private int bindType;

    private String bindName;
    private String profileUid;

    public PCOfflineBindPresenter(BaseFragment fragment, ClientProfile activeProfile, Bundle savedState,
                                  int bindType) {
        super(fragment, activeProfile, savedState);
        this.bindType = bindType;
    }

    /**
     * Bind types 0, 1 and 2 give "managedevice"; any other value, e.g. 3 or -1, gives
     * "managepush".
     */
    private String getTransactionName() {
        if (bindType == 0
            || bindType == 1
            || bindType == 2) {
            return "managedevice";
        } else {
            return "managepush";
        }
    }

    @Override
    protected void putRequestParams(String action) {
        bundle.putString("AuthProfileUID", profileUid);
        bundle.putString("PC_TRANSACTION_NAME", getTransactionName());
        bundle.putString("BindName", bindName);
    }

    @Override
    public void submit() {
        // запуск здесь не выполняется
    }

    /**
     * The UID is read only when the key is present, so a Bundle without it keeps the value set by
     * restoreProfiles.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("AuthProfileUID")) {
            profileUid = savedInstanceState.getString("AuthProfileUID");
        }
    }

    @Override
    public void onConfirm(Bundle data) {
        super.onConfirm(data);
        // перейти в onResult()
        onResult(data);
    }

    @Override
    public void onDecline(Bundle data) {
        super.onDecline(data);
        onError(null);
    }

    @Override
    public void onError(Bundle errors) {
        hideProgressDialog();
        ((AuthActivityCallbacks) fragment.requireActivity()).getBindView().closeFlow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        hideProgressDialog();
        onError(null);
    }

    /**
     * Example: with AuthProfileUID "a" and a Profiles list holding one key with alias "k", the UID
     * becomes "k"; with zero or two keys it stays "a"; without AuthProfileUID it starts as "".
     * BindName defaults to null.
     */
    @Override
    public void restoreProfiles(Bundle data) {
        // если в "Profiles" ровно 1 элемент - использовать его псевдоним
        profileUid = data.getString("AuthProfileUID", "");
        if (data.getParcelableArrayList("Profiles") != null) {
            ArrayList<CryptoKeyInfo> cryptoKeys = data.getParcelableArrayList("Profiles");
            if (cryptoKeys.size() == 1) {
                profileUid = cryptoKeys.get(0).getAlias();
            }
        }

        bindName = data.getString("BindName", null);
    }

    @Override
    public void onResult(Bundle result) {
        hideProgressDialog();
        ((AuthActivityCallbacks) fragment.requireActivity()).getBindView().onSuccess(result);
    }

    /**
     * Next stays disabled; the flow moves on through the confirm and decline callbacks, not
     * through the form.
     */
    @Override
    public void renderForm(ViewGroup container) {
        container.removeAllViews();
        draw();
        ((AuthActivityCallbacks) fragment.requireActivity()).getBindView().setNextEnabled(false);
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        // Saved under the same key that restoreState reads back.
        state.putString("AuthProfileUID", profileUid);
    }

}
