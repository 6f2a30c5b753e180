/*
 * Presenter for switching push confirmation codes, action type 5 for on and 6 for off. Step 1 uses
 * PushStatePresenter and submits as soon as the form is drawn. The controls container is shown
 * only from step 3 on. On success it updates the push manager and shows a tooltip; onAction then
 * returns RESULT_OK with the action type.
 */
package com.valritix.mbcphone.widget.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;

import callbacks.ActionCallback;

public class BindPushPresenter extends BindPresenterBase implements ActionCallback {

    public BindPushPresenter(BaseFragment host, Bundle savedInstanceState) {
        super(host, savedInstanceState);
    }

    @Override
    public void applyActionResult(Bundle resultData) {

        super.applyActionResult(resultData);

        int visibility;
        switch (step) {
            case 1:
            case 2:
                visibility = View.GONE;
                break;
            default:
                visibility = View.VISIBLE;
                break;
        }
        // Steps 1 and 2 keep the container hidden; from step 3 on it is shown.
        controlsContainer.setVisibility(visibility);
    }

    @Override
    public void drawForm() {
        super.drawForm();
        if (step == 1) {
            // The form is rendered again after the base draw; for PushStatePresenter this only
            // clears the container again.
            strategy.renderForm(controlsContainer);
            strategy.submit();

        }
    }

    @Override
    public void onSuccess(Bundle resultData) {
        // action type 5 turns the push codes on
        MBSClient.getInstance().getPushManager().updatePushOn(bindActionType == 5);

        String successText = host.getString(R.string.push_settings_successfully_changed);
        DialogUtils.showTooltipWithCallback((AppCompatActivity) host.getActivity(), successText, resultData, this);
    }

    @Override
    public void closeFlow() {
        // Code steps restart at the auth screen; any other step finishes the activity.
        if (step == 3 || step == 4) {
            openAuthActivity();
        } else {
            host.getActivity().finish();
        }
    }

    @Override
    public void onAction(Bundle resultData) {
        final Intent intent = new Intent();
        // Only the action type is returned, with no device state.
        intent.putExtra("BindActionType", bindActionType);

        host.getActivity().setResult(Activity.RESULT_OK, intent);
        host.getActivity().finish();
    }

    @Override
    protected BindStrategy createStrategy(Bundle bundle) {

        switch (step) {
            case 1:
                return new PushStatePresenter(host, bindContext, bindActionType);
            default:
                return super.createStrategy(bundle);
        }
    }
}
