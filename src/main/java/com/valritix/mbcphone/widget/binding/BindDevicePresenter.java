/*
 * Presenter for binding this device or unbinding one, which uses BindDeviceRequestPresenter at
 * step 1 and the base class's strategies at later steps. On success it shows a tooltip whose
 * callback is this object. onAction then returns RESULT_OK with the action type and the device
 * state from the result, and finishes the activity.
 */
package com.valritix.mbcphone.widget.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;

import callbacks.ActionCallback;

public class BindDevicePresenter extends BindPresenterBase implements ActionCallback {
    public BindDevicePresenter(BaseFragment host, Bundle savedInstanceState) {
        super(host, savedInstanceState);
    }

    private boolean canBindDevice() {
        // True only when the session reports device state 0 and the action type is 0, the bind
        // action.
        return bindContext.getSession().getDeviceState() == 0 && bindActionType == 0;
    }

    @Override
    public void drawForm() {

        super.drawForm();

        // A bind at step 1 sends its request at once. An unbind at step 1 waits for the
        // confirmation dialog that the strategy's renderForm shows.
        if (step == 1 && bindActionType == 0) {
            //just start binding
            strategy.submit();
        }
    }



    @Override
    public void onSuccess(Bundle resultData) {
        String successText = host.getString(bindActionType == 0 ?
                R.string.DialogBindDeviceSuccessTitle :
                R.string.DialogUnbindDeviceSuccessTitle);
        DialogUtils.showTooltipWithCallback((AppCompatActivity) host.getActivity(), successText, resultData, this);
    }

    @Override
    public void closeFlow() {

        // Closing at a code step (3 or 4), or at step 1 while this device can still be bound,
        // restarts at the auth screen. Closing at any other point just finishes the activity.
        if ((canBindDevice() && step == 1) ||
                step == 3 || step == 4) {
            openAuthActivity();
        } else {
            if (host.getActivity() != null) {
                host.getActivity().finish();
            }
        }
    }

    @Override
    public void onAction(Bundle resultData) {
        if ( host.getActivity() == null ){
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("BindActionType", bindActionType);
        // The value is read with getInt, so a result without "DeviceState" reports 0.
        intent.putExtra("DeviceState", resultData.getInt("DeviceState"));

        host.getActivity().setResult(Activity.RESULT_OK, intent);
        host.getActivity().finish();
    }

    @Override
    protected BindStrategy createStrategy(Bundle bundle) {
        switch (step) {
            case 1:
                return new BindDeviceRequestPresenter(host, bindContext, bindActionType);
            default:
                return super.createStrategy(bundle);
        }
    }
}
