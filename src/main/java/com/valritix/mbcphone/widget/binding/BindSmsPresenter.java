/*
 * Runs the SMS-code step of a binding flow, with a countdown until the code expires and a button
 * that requests a new code. renderForm inflates the form only when no view is held, then
 * updateTimerState compares the issue time plus the code lifetime with the clock. Typing
 * codeLength digits sends a check request, and the repeat button sends a new-code request;
 * onResult tells the two apart by ActionID. As a lifecycle observer of the host fragment, it drops
 * its view on pause so the next render re-inflates, and it cancels the countdown on stop.
 */
package com.valritix.mbcphone.widget.binding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.PaymentFormatUtils;
import app.util.DialogUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;

import callbacks.ActionCallback;
import callbacks.AuthActivityCallbacks;

public class BindSmsPresenter implements BindStrategy, ActionCallback, LifecycleEventObserver {

    @BindView(R.id.code)
    PinEditText codeView;
    @BindView(R.id.circle_timer)
    CircularTimeProgress circularTimeProgress;
    @BindView(R.id.btn_repeat)
    Button repeatButton;
    @BindView(R.id.label_code_action_time)
    View labelActionTime;

    private Bundle signParams;
    private String telephone;
    private String code;
    /**
     * Clock time in milliseconds when the current code was issued, taken from CODE_TIME in a
     * new-code result or in saved state; the countdown is measured from it.
     */
    private long codeTime;
    private String authProfileUid;
    private String bindName;

    private ClientProfile bindRequestTarget;
    private View rootView;
    private InputMethodManager inputMethodManager;
    private BaseFragment hostFragment;

    private int bindActionType;

    /**
     * updateTimerState starts a new countdown only while this is null, so it is reset before each
     * new code and on stop.
     */
    private ValueAnimator timerAnimator;
    private float timerProgress; // seconds left on the timer

    /**
     * Both values are read once in the constructor: codeLength sets the number of PIN cells and
     * the auto-submit length, and timeoutSeconds sets the code lifetime.
     */
    private int codeLength;
    private int timeoutSeconds;

    public BindSmsPresenter(BaseFragment baseFragment, ClientProfile bindRequestTarget, int bindActionType) {
        this.hostFragment = baseFragment;
        this.bindRequestTarget = bindRequestTarget;
        this.bindActionType = bindActionType;
        codeLength = PaymentFormatUtils.getSmsAuthLength();
        timeoutSeconds = PaymentFormatUtils.getSmsPassTimeToLive();
        // Registering here delivers the fragment's pause and stop events to onStateChanged.
        baseFragment.getLifecycle().addObserver(this);
    }

    // check timer state and timeout & set proper state
    private void updateTimerState() {
        // Example with a 60 s lifetime and a code issued at 100000 ms: at 130500 there are 29500
        // ms left, so the label shows and the countdown starts; at 159200 only 800 ms remain,
        // which is under one second, so the repeat button shows and the progress is set to 0.
        final long msLeft = codeTime + timeoutSeconds * 1000 - System.currentTimeMillis();
        boolean hasTime = msLeft >= 1000;
        labelActionTime.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        repeatButton.setVisibility(hasTime ? View.GONE : View.VISIBLE);
        // A countdown that already exists is left alone, so renders that follow do not restart it.
        if (hasTime && timerAnimator == null) {
            startTimerAnimation(msLeft);
        } else if (!hasTime) {
            circularTimeProgress.setProgress(0);
        }
    }

    private void showRepeatButton() {
        labelActionTime.setVisibility(View.GONE);
        repeatButton.setVisibility(View.VISIBLE);
    }

    // start countdown on timer
    private void startTimerAnimation(long msLeft) {
        // Animates from the remaining seconds down to 0, linearly over the same number of
        // milliseconds, so each value is the seconds still left: 29500 ms animates from 29.5 to 0
        // over 29.5 s.
        timerAnimator = ValueAnimator.ofFloat((float) msLeft / 1000, 0);
        timerAnimator.setDuration(msLeft);
        timerAnimator.setInterpolator(new LinearInterpolator());
        timerAnimator.addUpdateListener(this::onTimerTick);
        // onAnimationEnd also fires when the animator is cancelled, so a stop or a successful
        // check swaps the label for the repeat button as well.
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                showRepeatButton();
            }
        });
        timerAnimator.start();
    }

    private void inflateView(ViewGroup parentView) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        // The container is cleared, so the fresh form replaces the previous one rather than
        // stacking on it.
        parentView.removeAllViews();
        rootView = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.bind_sms_layout, parentView, false);
        ButterKnife.bind(this, rootView);
        parentView.addView(rootView);

        View appBar = hostFragment.getActivity().findViewById(R.id.appbar);
        ((TextView) appBar.findViewById(com.valritix.mbcphone.siab.R.id.title)).setText(R.string.enter_sms_code);
        appBar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) (hostFragment.getActivity())).getSupportActionBar().show();

        codeView.setText(code);
        codeView.setPinsCount(codeLength);

        // The watcher is attached after setText, so restoring a full saved code does not resubmit
        // it.
        codeView.addTextChangedListener(codeWatcher);
        repeatButton.setOnClickListener(repeatClickListener);
        circularTimeProgress.setTotalSeconds(timeoutSeconds);

        hostFragment.getActivity().findViewById(androidx.biometric.R.id.content).setVisibility(View.VISIBLE);

        // Show keyboard
        inputMethodManager = (InputMethodManager) hostFragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        codeView.requestFocus();
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            code = s.toString();
            // Only an exact match with the configured length submits; shorter input just updates
            // the code.
            if (code.length() == codeLength) {
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                submit();
            }
        }
    };

    private View.OnClickListener repeatClickListener = (view) -> onRepeatClick(view);

    private void onRepeatClick(View viev) {
        requestSmsCode();
    }

    private void onTimerTick(ValueAnimator animation) {
        // timerProgress keeps updating after a pause drops rootView, but drawing is skipped until
        // a view is held again.
        timerProgress = (float) animation.getAnimatedValue();
        if (rootView != null) {
            circularTimeProgress.setProgress(timerProgress);
        }
    }

    /**
     * This method request sms-code again
     */
    private void requestSmsCode() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) hostFragment.getActivity());

        // REQUEST_SMS_CODE
        Bundle args = new Bundle();
        args.putString("ActionID", "REQUEST_SMS_CODE");
        // The profile UID goes under both the UID and the AuthProfileUID keys.
        args.putString("UID", authProfileUid);
        args.putInt("BindActionType", bindActionType);
        args.putString("AuthProfileUID", authProfileUid);
        // The answer reaches onResult with an ActionID other than CHECK_SMS_CODE, which is handled
        // as a new code.
        MBSClient.getInstance().
                getForegroundState().
                startWorker(hostFragment,
                        "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.2",
                        bindRequestTarget, 92, args);
    }

    /**
     * Opens no dialog itself; submit shows the confirmation dialog before calling it.
     */
    private void checkSmsCode() {
        Bundle args = new Bundle();
        args.putString("ActionID", "CHECK_SMS_CODE");
        args.putString("AuthProfileUID", authProfileUid);
        args.putString("CODE", code);
        args.putBundle("SIGN_PARAMS", signParams);
        args.putInt("BindActionType", bindActionType);
        args.putString("BindName", bindName);

        MBSClient.getInstance().
                getForegroundState().
                startWorker(hostFragment,
                        "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.3",
                        bindRequestTarget,
                        92, args);
    }

    @Override
    public void submit() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) hostFragment.getActivity());
        checkSmsCode();
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // Each key is read only when present, so missing keys keep the values from
        // restoreProfiles.
        if (savedInstanceState != null && savedInstanceState.containsKey("AuthProfileUID")) {
            authProfileUid = savedInstanceState.getString("AuthProfileUID");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("TELEPHONE")) {
            telephone = savedInstanceState.getString("TELEPHONE");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("CODE")) {
            code = savedInstanceState.getString("CODE");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("SIGN_PARAMS")) {
            signParams = savedInstanceState.getBundle("SIGN_PARAMS");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("CODE_TIME")) {
            codeTime = savedInstanceState.getLong("CODE_TIME");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("BindName")) {
            bindName = savedInstanceState.getString("BindName");
        }
    }

    @Override
    public void onAction(@NonNull Bundle args) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        // When AttemptsLeft is present, a positive count clears the code and the field for another
        // try, and 0 closes the flow. When it is absent, the flow closes only if the Errors text
        // contains the localized no-attempts message; otherwise nothing happens.
        if (args.containsKey("AttemptsLeft")) {
            if (args.getInt("AttemptsLeft", 0) > 0) {
                code = "";
                ((EditText) rootView.findViewById(R.id.code)).setText("");
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                ((AuthActivityCallbacks) hostFragment.getActivity()).getBindView().closeFlow();
            }
        } else if (args.containsKey("Errors") && args.getString("Errors", "").contains(hostFragment.getString(R.string.ExtAuthNoAttemptsError3))) {
            ((AuthActivityCallbacks) hostFragment.getActivity()).getBindView().closeFlow();
        }
    }

    @Override
    public void onError(@NonNull Bundle args) {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) hostFragment.getActivity());

        // The message depends on AttemptsLeft. If it is present and positive, for example 3, the
        // wrong-code text is formatted with "3"; if it is present and 0, the no-attempts text is
        // used; if it is absent, the Errors text is used. The tooltip receives this presenter as
        // its callback, along with args.
        int attempts = args.getInt("AttemptsLeft", 0);
        String errorMessage;
        if (args.containsKey("AttemptsLeft")) {
            if (attempts > 0) {
                errorMessage = String.format(hostFragment.getString(R.string.ExtAuthWrongCodeError),
                        String.valueOf(attempts));
            } else {
                errorMessage = hostFragment.getString(R.string.ExtAuthNoAttemptsError1);
            }
        } else {
            errorMessage = args.getString("Errors");
        }
        DialogUtils.showTooltipWithCallback((AppCompatActivity) hostFragment.getActivity(), errorMessage, args, this);
    }

    @Override
    public void restoreProfiles(@NonNull Bundle args) {
        // When CODE_TIME is absent, codeTime becomes 0, so updateTimerState finds the lifetime
        // long past and shows the repeat button at once.
        authProfileUid = args.getString("AuthProfileUID", "");
        telephone = args.getString("TELEPHONE", "");

        signParams = args.getBundle("SIGN_PARAMS");
        codeTime = args.getLong("CODE_TIME");
        bindName = args.getString("BindName");
    }

    @Override
    public void onResult(@NonNull Bundle args) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) hostFragment.getActivity());
        // A successful check hands args to the bind view and stops the countdown; any other
        // ActionID is treated as a freshly sent code.
        if ("CHECK_SMS_CODE".equals(args.getString("ActionID"))) {
            ((AuthActivityCallbacks) hostFragment.getActivity()).getBindView().onSuccess(args);
            if (timerAnimator != null) {
                timerAnimator.cancel();
            }
        } else { // REQUEST_SMS_CODE
            // Clearing the reference before updateTimerState lets it start a new countdown from
            // the new CODE_TIME.
            timerAnimator = null;
            restoreProfiles(args);
            updateTimerState();
        }
    }

    @Override
    public void renderForm(ViewGroup parentView) {
        // After a pause rootView is null and the form is fully re-inflated; otherwise only the
        // timer state is refreshed.
        if (rootView == null) {
            // full view inflation
            inflateView(parentView);
        }
        updateTimerState();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                // The keyboard is hidden while the view is still held, and the reference is then
                // dropped so the next renderForm inflates anew.
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                rootView = null;
                break;
            case ON_STOP:
                // Cancelling fires onAnimationEnd, and nulling the reference lets updateTimerState
                // start a fresh countdown on return.
                if (timerAnimator != null) {
                    timerAnimator.cancel();
                    timerAnimator = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        outState.putString("AuthProfileUID", authProfileUid);
        outState.putString("TELEPHONE", telephone);
        outState.putString("CODE", code);
        outState.putBundle("SIGN_PARAMS", signParams);
        // CODE_TIME is saved, so a recreated presenter resumes the countdown from the original
        // issue time instead of restarting it.
        outState.putLong("CODE_TIME", codeTime);
        outState.putString("BindName", bindName);
    }

    public void setCodeText(String text) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        // Setting the text fires codeWatcher, so text of codeLength characters is submitted at
        // once; the keyboard is then hidden from whichever view has focus.
        EditText codeView = rootView.findViewById(R.id.code);
        codeView.setText(text);
        View focus = hostFragment.getActivity().getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

}
