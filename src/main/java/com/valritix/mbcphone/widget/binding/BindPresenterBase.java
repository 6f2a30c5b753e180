/*
 * Drives the multi-step bind screen by keeping the current step and the strategy that serves it.
 * The constructor restores the step from "BindStep", defaulting to 1, and builds that step's
 * strategy. applyActionResult maps a result's ActionID to a new step, replaces the strategy, gives
 * it the result and renders it into the container that drawForm found. saveState writes the step
 * before the strategy's own state, so a recreated screen rebuilds the same strategy. Subclasses
 * supply the step-1 strategy by overriding createStrategy.
 */
package com.valritix.mbcphone.widget.binding;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.elbetor.ActionHandler;

import com.valritix.mbcphone.activities.AuthActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;

public abstract class BindPresenterBase implements BindFlowView {
    protected BaseFragment host;
    protected ViewGroup controlsContainer;
    protected BindStrategy strategy;
    protected Button nextButton;
    // steps: 1 default, 2 profile choice, 3 SMS code, 4 eToken code, 5 ElbeTor
    protected int step;
    protected int bindActionType;
    /**
     * Time of the last accepted next click from elapsedRealtime; it starts at 0, so the first
     * click always passes.
     */
    protected long lastClickTime = 0;
    protected ClientProfile bindContext;

    private void onNextClicked(View view) {
        // prevents double taps
        if ( SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        // Only accepted clicks update the time: taps at 5000 ms and 5600 ms submit once, and a tap
        // at 6100 ms submits again.
        lastClickTime = SystemClock.elapsedRealtime();

        strategy.submit();
    }

    //view is root

    private void updateNextVisibility(View view) {

        if (host.getContext() == null)
            return;

        switch (step) {
            case 1:
            case 2:
                // At steps 1 and 2 the next button is hidden while the keyboard is open. Later
                // steps are left alone, because applyActionResult has already hidden the button
                // there.
                nextButton.setVisibility(Keyboard.isKeyboardOpen(view) ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public BindPresenterBase(BaseFragment host, Bundle savedInstanceState) {
        this.host = host;
        bindContext = MBSClient.getInstance().getForegroundState().getClientProfile();
        // A missing BindActionType key gives 0, the bind action.
        bindActionType = host.getArguments().getInt("BindActionType");
        step = savedInstanceState != null && savedInstanceState.containsKey("BindStep") ?
                savedInstanceState.getInt("BindStep") :
                1;
        strategy = createStrategy(savedInstanceState);
        // Profiles start from an empty bundle, so any list comes only from the saved state
        // restored next.
        strategy.restoreProfiles(new Bundle());
        strategy.restoreState(savedInstanceState);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
    }

    @Override
    public BindStrategy getStrategy() {
        return strategy;
    }

    @Override
    public void setCode(String code) {
        ((BindSmsPresenter) strategy).setCodeText(code);
    }

    @Override
    public void applyActionResult(Bundle resultData) {

        final String actionID = resultData.getString("ActionID");
        // An ActionID outside these cases leaves the step unchanged, so the current step's
        // strategy is rebuilt from the result.
        switch (actionID) {
            case "GET_CRYPTO_PROFILES":
                step = 2;
            break;
            case "REQUEST_SMS_CODE":
                step = 3;
            break;
            case "REQUEST_ETOKEN_CODE":
                step = 4;
            break;
            case "GET_ELBETOR_PROFILE":
            case "ELBETOR_AUTH":
                step = 5;
            break;
        }
        // The new strategy gets no saved bundle. It takes its profiles from the result and renders
        // into the container that drawForm stored.
        strategy = createStrategy(null);
        strategy.restoreProfiles(resultData);
        strategy.restoreState(null);
        strategy.renderForm(controlsContainer);


        // From step 3 on the next button is hidden; steps 1 and 2 keep it.
        switch (step) {
            case 1:
            case 2:
                break;
            default:
                if ( nextButton != null ) {
                    nextButton.setVisibility(View.GONE);
                }
            break;
        }
    }

    @Override
    public void drawForm() {

        View view = host.getRootView();
        controlsContainer = view.findViewById(R.id.controls_container);
        // The strategy renders before nextButton is looked up. On the first draw, any
        // setNextEnabled call made during rendering finds no button and does nothing.
        strategy.renderForm(controlsContainer);

        nextButton = view.findViewById(R.id.nextStepButton);

        if (nextButton != null) {
            nextButton.setText(R.string.devices_next_step);
            nextButton.setOnClickListener(this::onNextClicked);

            View activityRoot = host.getActivity().findViewById(R.id.activityRoot);
            // Runs after every layout pass, so the button's visibility follows the keyboard as it
            // opens and closes.
            activityRoot.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> updateNextVisibility(activityRoot));
        }
    }

    @Override
    public void goBack() {
        // At step 5 back goes to the strategy's onDismiss, so the step-5 strategy has to be an
        // ActionHandler. Every other step finishes the activity.
        if (step == 5) {
            ((ActionHandler) strategy).onDismiss();
        } else {
            host.getActivity().finish();
        }
    }

    @Override
    public boolean isSmsStep() {
        return step == 3;
    }

    /**
     * Step 1 and unknown steps yield null here; both subclasses override this to handle step 1.
     */
    protected BindStrategy createStrategy(Bundle bundle) {

        switch (step) {
            case 1:
            break;
            case 2:
                return new BindProfilePresenter(host, bindContext, bindActionType);
            case 3:
                return new BindSmsPresenter(host, bindContext, bindActionType);
            case 4:
                return new BindETokenPresenter(host, bindContext, bindActionType);
            case 5:
                // Only the ElbeTor strategy receives the saved bundle directly; the others get
                // it through restoreState.
                return MBSClient.getInstance().getElbeTor().createBindPresenter(host, bundle, bindActionType);
        }
        return null;
    }

    protected void openAuthActivity() {
        if (host.getActivity() == null) {
            return;
        }

        final Intent intent = new Intent();
        // NEW_TASK with CLEAR_TASK makes the auth activity replace the whole task, this screen
        // included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(host.getActivity(), AuthActivity.class);
        host.getActivity().startActivity(intent);
    }

    @Override
    public void saveState(Bundle bundle) {
        // The step is written first; the constructor reads "BindStep" to rebuild the matching
        // strategy.
        bundle.putInt("BindStep", step);
        strategy.saveState(bundle);
    }
}
