/*
 * First-step strategy for device binding. For action types 1 and 2 renderForm asks for
 * confirmation before submitting; for other types the owning presenter submits. createArgs sends
 * BIND_REQUEST with this device's ID, or UNBIND_REQUEST with the bank record ID from the fragment
 * arguments. When no bind methods exist, onError offers to show the device ID; otherwise it shows
 * the error text with this object as the callback.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import core.AppInfo;

import callbacks.ActionCallback;
import callbacks.AuthActivityCallbacks;

public class BindDeviceRequestPresenter extends BindActionBase implements ActionCallback {
    public BindDeviceRequestPresenter(BaseFragment host, ClientProfile bindContext, int bindActionType) {
        super(host, bindContext, bindActionType);
    }

    /**
     * Declining the unbind confirmation finishes the activity without sending a request.
     */
    private void onUnbindConfirmed(Bundle dialogData, boolean ok) {
        if (ok) {
            submit();
        } else {
            if (host.getActivity() != null) {
                host.getActivity().finish();
            }
        }
    }

    /**
     * Accepting shows this device's ID in a tooltip with this object as its listener. Declining
     * closes the flow at once through onAction.
     */
    private void onShowIdConfirmed(Bundle dialogData, boolean ok) {
        if (ok) {
            String text = host.getString(R.string.DialogYourDeviceId).
                    concat("\n\n").
                    concat(AppInfo.getDeviceId(host.getContext()));
            DialogUtils.showTooltipWithListener((AppCompatActivity) host.getActivity(), text, this);
        } else {
            onAction(dialogData);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {

    }

    @Override
    protected Bundle createArgs() {

        // Returns null when the fragment is detached, because the device ID lookup and the
        // fragment state both need the activity.
        if (host.getActivity() == null) {
            return null;
        }
        Bundle args = super.createArgs();

        String actionID;

        // action types 1 and 2 unbind a device, the rest bind this one
        if (bindActionType == 1 ||
                bindActionType == 2) {
            actionID = "UNBIND_REQUEST";
            // If the fragment has no arguments, the record ID is sent as null.
            args.putString("DeviceBankRecordId", host.getArguments() != null ? host.getArguments().getString("DeviceBankRecordId") : null);
        } else {
            actionID = "BIND_REQUEST";
            args.putString("DeviceId", AppInfo.getDeviceId(host.getActivity()));
        }
        args.putString("ActionID", actionID);

        return args;
    }

    @Override
    public void onAction(Bundle resultData) {
        // Closing goes through the bind view, so the presenter decides between reopening auth and
        // finishing.
        if ( host.getActivity() == null){
            return;
        }
        ((AuthActivityCallbacks)host.getActivity()).getBindView().closeFlow();
    }

    @Override    public void onError(Bundle resultData) {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) host.getActivity());
        // The flag counts as false when absent. When it is set, the message and the show-ID prompt
        // are written into resultData as "Text", and that bundle becomes the dialog's content.
        if ( resultData.getBoolean("IsNoBindMethods",false) ){
            resultData.putString("Text", host.getString(R.string.ErrorNoDeviceBindMethods).
                    concat("\n\n").
                    concat(host.getString(R.string.DialogShowDeviceId)));
            DialogUtils.showBundleDialog((AppCompatActivity) host.getActivity(), resultData, (data, positive) -> onShowIdConfirmed(data, positive));
        }
        else
        {
            DialogUtils.showTooltipWithCallback((AppCompatActivity) host.getActivity(), resultData.getString("Errors"), resultData, this);
        }
    }

    @Override
    public void restoreProfiles(Bundle resultData) {

    }

    @Override
    public void renderForm(ViewGroup target) {
        super.renderForm(target);
        // Types 1 and 2 show different confirmation texts. Other types leave an empty form.
        if (bindActionType == 1 || bindActionType == 2) {
            String text = host.getString(bindActionType == 1 ?
                    R.string.DialogUnbindDeviceConfirm :
                    R.string.DialogUnbindDeviceCurrent);
            DialogUtils.showTextOnlyDialog((AppCompatActivity) host.getActivity(), text, (data, positive) -> onUnbindConfirmed(data, positive));
        }
    }

}
