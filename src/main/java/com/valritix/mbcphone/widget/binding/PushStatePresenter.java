/*
 * Step-1 strategy for the push code state. It adds CHANGE_AUTH_CODE_PUSH_STATE and a CODE to the
 * base arguments, and inherits submit and result handling from BindActionBase. An error is shown
 * in a tooltip, and acknowledging it closes the flow through the bind view.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import callbacks.AuthActivityCallbacks;

public class PushStatePresenter extends BindActionBase {
    public PushStatePresenter(BaseFragment host, ClientProfile bindContext, int bindActionType) {
        super(host, bindContext, bindActionType);
    }

    private void onPushErrorAcknowledged(Bundle resultData) {
        ((AuthActivityCallbacks) host.getActivity()).getBindView().closeFlow();
    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    protected Bundle createArgs() {

        Bundle args = super.createArgs();

        // action types 5 and 6 switch the push code state on and off
        switch (bindActionType) {
            case 5:
            case 6:
                args.putString("ActionID", "CHANGE_AUTH_CODE_PUSH_STATE");
                // For example, type 5 sends CODE 1 and type 6 sends CODE 0; other types send only
                // BindActionType with no ActionID.
                args.putInt("CODE", bindActionType == 5 ? 1 : 0);
                break;
            default:
                break;
        }

        return args;
    }

    @Override    public void onError(Bundle resultData) {

        String errors;
        // The flag counts as false when absent, and the worker's error text is shown instead.
        if (resultData.getBoolean("IsNoBindMethods", false)) {
            errors = host.getString(R.string.push_settings_change_error_no_bind_methods);
        } else {
            errors = resultData.getString("Errors");
        }

        // Closing through the bind view lets BindPushPresenter.closeFlow choose between the auth
        // screen and finishing.
        DialogUtils.showTooltipWithListener((AppCompatActivity) host.getActivity(), errors, resultData1 -> onPushErrorAcknowledged(resultData1));
    }

    @Override
    public void restoreProfiles(Bundle resultData) {

    }
}
