/*
 * Runs the SMS-code version of the confirmation flow: a state machine that takes a code of
 * configured length, sends it to a background action and acts on the result. It also runs a
 * countdown that decides when a new SMS may be requested. The host sets the arguments and calls
 * draw to inflate and bind the screen, then calls start; the constructor registers for lifecycle
 * events, which keep the handler and container view set only while resumed. The countdown runs
 * from CODE_TIME plus the code lifetime, and when it ends the repeat button replaces the timer
 * label. A repeat request uses the same progress and showResult path, and its result data is
 * merged into the arguments.
 */
package com.valritix.mbcphone.widget.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.DocumentActions;
import app.account.PaymentFormatUtils;

import app.util.DialogUtils;

import app.work.PendingWorkResult;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.PinEditText;
import com.valritix.mbcphone.widget.action.model.ActionFilter;

public class SMSActionFixPresenter implements ActionView, LifecycleEventObserver {

    @BindView(R.id.code)
    PinEditText codeView;

    @BindView(R.id.circle_timer)
    CircularTimeProgress circularTimeProgress;

    @BindView(R.id.btn_repeat)
    Button repeatButton;

    @BindView(R.id.label_code_action_time)
    View labelActionTime;

    /**
     * Submits the typed text at any length, and returning false lets the default editor action
     * continue. The keyboard is hidden through dataView's window, so dataView must already be set
     * by start or ON_RESUME.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            enteredCode = v.getText().toString();
            inputMethodManager.hideSoftInputFromWindow(dataView.getWindowToken(), 0);
            showProgressOnUiThread();
            submitCode();
            return false;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Auto-submits when the text reaches codeLength, which also covers a code placed in the
        // field by setPushCode.
        @Override
        public void afterTextChanged(Editable editable) {
            enteredCode = editable.toString();
            if (enteredCode.length() == codeLength) {
                inputMethodManager.hideSoftInputFromWindow(dataView.getWindowToken(), 0);
                showProgressOnUiThread();
                submitCode();
            }
        }
    };

    private final View.OnClickListener repeatClickListener = (v) -> onRepeatClick(v);

    private final AppCompatActivity activity;
    /**
     * The code length and the lifetime in seconds are read once at construction, so a later change
     * to those settings does not affect this instance.
     */
    private final int codeLength;
    private final int timeoutSeconds;

    private ActionView.ActionViewListener listener;
    private Bundle arguments;

    /**
     * Volatile, so writes from one thread are seen by the UI-thread callbacks and runnables that
     * read it.
     */
    private volatile SmsState state;
    private String errors;
    private String enteredCode;

    private ValueAnimator countdownAnimator;
    private InputMethodManager inputMethodManager;
    private Handler handler;
    /**
     * Latest animated value of seconds left, written by the animator callback and read by
     * updateProgressTask.
     */
    private float progress;
    /**
     * Non-null only from start or resume until pause; the posted tasks check it, so they do
     * nothing while paused.
     */
    private View dataView;

    /**
     * Registers itself as a lifecycle observer, so release is what detaches it.
     */
    public SMSActionFixPresenter(AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.codeLength = PaymentFormatUtils.getSmsAuthLength();
        this.timeoutSeconds = PaymentFormatUtils.getSmsPassTimeToLive();

        restoreState(savedInstanceState);
        activity.getLifecycle().addObserver(this);
    }

    /**
     * Sets the container view and the main-thread handler before focusing, because
     * updateTimerState may start an animator whose callbacks post through the handler. It also
     * requires showCodeScreen to have bound the views and the arguments to be set.
     */
    private void startCode() {
        state = SmsState.ENTER_CODE;

        this.dataView = activity.findViewById(R.id.data);
        this.handler = new Handler(Looper.getMainLooper());

        requestCodeFocusLater();
    }

    /**
     * Refreshes the countdown before focusing, so every return to code entry checks again whether
     * a new SMS may be requested.
     */
    private void requestCodeFocusLater() {
        updateTimerState();

        codeView.post(this::showKeyboard);
    }

    /**
     * CHECK is set first, because showResult accepts only CHECK or REPEAT_SMS. CONFIRM_STEP picks
     * the action code and the worker, and the bundle carries all arguments plus SMS as the auth
     * type and the code.
     */
    private void submitCode() {
        state = SmsState.CHECK;

        final boolean confirmationStep = arguments.containsKey("CONFIRM_STEP");

        final int actionCode = confirmationStep
                ? 157
                : 83;

        final String workerName = DocumentActions.withUniqueId(
                confirmationStep
                        ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker."
                        : "com.valritix.mbcphone.threads.worker.SignSMSDataWorker."
        );

        final Bundle workerBundle = new Bundle();
        workerBundle.putAll(arguments);
        workerBundle.putSerializable("AuthType", ConfirmationMethod.SMS);
        workerBundle.putString("CODE", enteredCode);

        final MBSClient app = MBSClient.getInstance();
        app.getWidgetActions().startAction(
                actionCode,
                workerName,
                workerBundle
        );
    }

    /**
     * Rebinds all four views to a newly inflated layout on each call. The pin count follows the
     * configured codeLength, and the scale of the circular timer follows timeoutSeconds.
     */
    private void showCodeScreen() {
        final ViewGroup data = activity.findViewById(R.id.data);
        data.removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.sign_sms_layout, data, true);
        ButterKnife.bind(this, data);

        final TextView appBarTitle = activity.findViewById(R.id.appbar).findViewById(R.id.title);
        appBarTitle.setText(activity.getString(R.string.enter_sms_code));
        activity.findViewById(R.id.appbar).setVisibility(View.VISIBLE);
        activity.getSupportActionBar().show();

        codeView.setText(enteredCode);
        codeView.setPinsCount(codeLength);
        codeView.setOnEditorActionListener(editorActionListener);
        codeView.addTextChangedListener(textWatcher);

        repeatButton.setOnClickListener(repeatClickListener);

        circularTimeProgress.setTotalSeconds(timeoutSeconds);

        activity.findViewById(androidx.biometric.R.id.content).setVisibility(View.VISIBLE);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideProgressOnUiThread() {
        activity.runOnUiThread(this::hideProgress);
    }

    private void restoreState(Bundle savedInstanceState) {
        state = savedInstanceState != null
                ? (SmsState) savedInstanceState.getSerializable("STATE")
                : SmsState.EMPTY;

        errors = savedInstanceState != null
                ? savedInstanceState.getString("Errors")
                : null;

        enteredCode = savedInstanceState != null
                ? savedInstanceState.getString("CODE")
                : null;
    }

    private void showKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        codeView.requestFocus();
    }

    public boolean isEnterCodeState() {
        return state == SmsState.ENTER_CODE;
    }

    /**
     * Accepts a code delivered from outside only while waiting for entry. A code of the right
     * length is typed into the field and the text watcher then submits it; with codeLength 6,
     * "12345" shows the length error and "123456" is submitted.
     */
    public void setPushCode(String hash) {
        if (!isEnterCodeState()) {
            return;
        }

        if (codeLength != hash.length()) {
            String errors = activity.getString(R.string.push_code_length_error);

            DialogUtils.showTooltip(activity, errors);
        } else {
            codeView.setText(hash);
        }
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    /**
     * Shows progress first; requestRepeatSms then sets REPEAT_SMS, so the reply reaches
     * showResult's repeat branch.
     */
    private void onRepeatClick(View v) {
        showProgressOnUiThread();
        requestRepeatSms();
    }

    /**
     * With no attempts left, the listener receives false. A failed repeat request also lands in
     * FAILED and therefore returns to code entry here.
     */
    private void handleErrorState(Bundle dialogOptions) {
        switch (state) {
            case FAILED:
            case ERROR_ATTEMPTS_LEFT:
                state = SmsState.ENTER_CODE;
                if (codeView == null) {
                    showCodeScreen();
                }
                requestCodeFocusLater();
                break;
            case ERROR_ATTEMPTS_OVER:
                if (listener != null) {
                    listener.onFinished(false);
                }
                break;
            default:
                break;
        }
    }

    private void showErrorDialog() {
        DialogUtils.showTooltipWithListener(activity, errors, this::handleErrorState);
    }

    private void showProgress() {
        DialogUtils.showDismissableConfirm(activity, true);
    }

    private void showErrorDialogOnUiThread() {
        activity.runOnUiThread(this::showErrorDialog);
    }

    private void showProgressOnUiThread() {
        activity.runOnUiThread(this::showProgress);
    }

    /**
     * The remaining time is CODE_TIME plus the lifetime minus now, in milliseconds, and CODE_TIME
     * defaults to 0 when absent. For example, CODE_TIME 20 000 ms ago with a 60 s lifetime leaves
     * 40 000 ms, so the label shows and a 40 s countdown starts. With 500 ms left the code counts
     * as expired, the repeat button shows and the timer is set to 0.
     */
    private void updateTimerState() {
        final long longTime = arguments.getLong("CODE_TIME");

        final long timeout = timeoutSeconds * 1000;

        final long timerStartTime = longTime + timeout;
        final long now = System.currentTimeMillis();

        final long progressTime = timerStartTime - now;

        final boolean hasProgress = progressTime >= 1000;

        labelActionTime.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        repeatButton.setVisibility(hasProgress ? View.GONE : View.VISIBLE);

        // A countdown that is already running is left alone, so repeated calls on resume or
        // refocus do not stack animators.
        if (hasProgress && countdownAnimator == null) {
            startCountdown(progressTime);
        } else if (!hasProgress) {
            circularTimeProgress.setProgress(0);
        }
    }

    private void startCountdown(long progressTime) {
        // Animates linearly from the seconds left down to 0 over the same number of milliseconds,
        // so the value at any moment equals the seconds remaining: 40.0 at the start and 20.0
        // after 20 s.
        countdownAnimator = ValueAnimator.ofFloat(1.0f * progressTime / 1000, 0.0f);
        countdownAnimator.setDuration(progressTime);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(this::onTimerUpdate);
        // Android also calls onAnimationEnd on cancel. Because ON_PAUSE nulls the handler before
        // the cancel in ON_STOP, that cancel posts nothing.
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.post(timerFinishedTask);
                }
            }
        });
        countdownAnimator.start();
    }

    /**
     * The value is stored in a field and applied through the main-thread handler; updates are
     * dropped while the handler is null.
     */
    private void onTimerUpdate(ValueAnimator va) {
        progress = (float) va.getAnimatedValue();

        if (handler != null) {
            handler.post(updateProgressTask);
        }
    }

    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            if (dataView != null) {
                circularTimeProgress.setProgress(progress);
            }
        }
    };

    /**
     * When the countdown ends while the screen is shown, the repeat button replaces the timer
     * label.
     */
    private final Runnable timerFinishedTask = new Runnable() {
        @Override
        public void run() {
            if (dataView != null) {
                showRepeatButton();
            }
        }
    };

    private void showRepeatButton() {
        labelActionTime.setVisibility(View.GONE);
        repeatButton.setVisibility(View.VISIBLE);
    }

    /**
     * The repeat request carries no code. In the confirmation step, CONFIRM_STEP is overwritten
     * with the START stage in the worker bundle only, and arguments keep their value.
     */
    private void requestRepeatSms() {
        state = SmsState.REPEAT_SMS;

        final boolean confirmationStep = arguments.containsKey("CONFIRM_STEP");

        final int actionCode = confirmationStep
                ? 157
                : 85;

        final String workerName = DocumentActions.withUniqueId(
                confirmationStep
                        ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker."
                        : "com.valritix.mbcphone.threads.worker.DataForSignDataWorker."
        );

        final Bundle workerBundle = new Bundle();
        workerBundle.putAll(arguments);
        workerBundle.putSerializable("AuthType", ConfirmationMethod.SMS);
        if (confirmationStep) {
            workerBundle.putSerializable("CONFIRM_STEP", ActionFilter.ActionStage.START);
        }

        final MBSClient app = MBSClient.getInstance();
        app.getWidgetActions().startAction(
                actionCode,
                workerName,
                workerBundle
        );
    }

    @Override
    public void start() {
        startCode();
    }

    @Override
    public void setListener(ActionViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw() {
        switch (state) {
            case ENTER_CODE:
            case EMPTY:
                showCodeScreen();
                break;
            case CHECK:
                showProgressOnUiThread();
                break;
            // REPEAT_SMS also replays the progress dialog after recreation, just like CHECK.
            case REPEAT_SMS:
                showProgressOnUiThread();
                break;
            case ERROR_ATTEMPTS_LEFT:
            case ERROR_ATTEMPTS_OVER:
            case FAILED:
                showErrorDialogOnUiThread();
                break;
        }
    }

    @Override
    public void showResult(PendingWorkResult result) {
        // Results that arrive in any state other than CHECK or REPEAT_SMS are ignored. Both states
        // hide the progress dialog and share the failure path.
        switch (state) {
            case CHECK:
            case REPEAT_SMS:
                hideProgressOnUiThread();

                if (result.isSuccess()) {
                    final Bundle data = (Bundle) result.getData();

                    switch (state) {
                        case REPEAT_SMS: {
                            state = SmsState.ENTER_CODE;

                            // Merging the reply into the arguments updates values such as
                            // CODE_TIME when the reply carries them. Dropping the animator
                            // reference lets updateTimerState start a new countdown, and the
                            // second call inside requestCodeFocusLater then sees the new animator
                            // and starts no other.
                            arguments.putAll(data);
                            countdownAnimator = null;

                            updateTimerState();

                            requestCodeFocusLater();
                            break;
                        }
                        case CHECK: {
                            // AttemptsLeft 1 gives ERROR_ATTEMPTS_LEFT with "1" in the message,
                            // while 0 gives ERROR_ATTEMPTS_OVER.
                            if (data.containsKey("AttemptsLeft")) {
                                final int attemptsLeft = data.getInt("AttemptsLeft", 0);

                                state = attemptsLeft > 0 ?
                                        SmsState.ERROR_ATTEMPTS_LEFT :
                                        SmsState.ERROR_ATTEMPTS_OVER;

                                errors = attemptsLeft > 0
                                        ? activity.getString(R.string.ExtAuthWrongCodeError, String.valueOf(attemptsLeft))
                                        : activity.getString(R.string.ExtAuthNoAttemptsError1);

                                showErrorDialogOnUiThread();

                                codeView.setText("");
                            } else {
                                state = SmsState.SUCCESS;
                                if (listener != null) {
                                    listener.onExtrasReady(data);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    state = SmsState.FAILED;

                    errors = result.getErrorBundle().getString("Errors");
                    showErrorDialogOnUiThread();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Resume restores the container view and the handler, and refreshes the timer while
        // waiting for a code. Pause clears both, so posted tasks and animator callbacks become
        // no-ops. Stop cancels the countdown, so the next resume starts one from the time then
        // remaining.
        switch (event) {
            case ON_RESUME:
                dataView = activity.findViewById(R.id.data);
                handler = new Handler(Looper.getMainLooper());

                if (state == SmsState.ENTER_CODE) {
                    requestCodeFocusLater();
                }
                break;
            case ON_PAUSE:
                dataView = null;
                handler = null;
                break;
            case ON_STOP:
                if (countdownAnimator != null) {
                    countdownAnimator.cancel();
                    countdownAnimator = null;
                }
                break;
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // The countdown is not saved; updateTimerState recomputes it from CODE_TIME in the
        // arguments.
        outState.putSerializable("STATE", state);

        if (errors != null) {
            outState.putString("Errors", errors);
        }

        outState.putString("CODE", enteredCode);
    }

    /**
     * REPEAT_SMS marks a pending request for a new SMS and shares the progress and result paths
     * with CHECK.
     */
    private enum SmsState {
        EMPTY,
        ENTER_CODE,
        CHECK,
        REPEAT_SMS,
        ERROR_ATTEMPTS_LEFT,
        ERROR_ATTEMPTS_OVER,
        SUCCESS,
        FAILED
    }

    @Override
    public void release() {
        activity.getLifecycle().removeObserver(this);
    }
}
