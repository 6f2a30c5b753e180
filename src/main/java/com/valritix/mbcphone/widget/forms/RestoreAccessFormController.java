/*
 * Runs a three-step restore-access form inside a fragment: login and INN entry, an answer to a
 * control question, then password entry with a countdown before a repeat button appears. draw
 * binds the fragment's step container, and drawStep renders whichever step currentStep names; each
 * step's draw method returns early while the container still holds views, so nextStep empties it
 * before changing step. The Next buttons call fillStepData, which validates the fields, shows a
 * confirmation dialog and starts a named worker with the values in a Bundle. onRequestDone stores
 * the returned fields through setNextStepData and then advances and redraws, while onRequestFailed
 * only shows the message. The last step hands the login and typed password back to the calling
 * activity as a RESULT_OK intent and finishes it.
 */
package com.valritix.mbcphone.widget.forms;

import app.util.DialogUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.account.PaymentFormatUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;

import callbacks.DictionaryDataSaver;

/**
 * Implements DictionaryDataSaver, whose onRequestDone and onRequestFailed below receive the
 * outcome of each request this controller starts.
 */
public class RestoreAccessFormController implements DictionaryDataSaver {
    /**
     * Step ids are compared by drawStep, fillStepData, nextStep, setNextStepData and
     * onRequestDone; currentStep is only ever set to a higher value, from 1 towards 3.
     */
    private static final int STEP_LOGIN_INN = 1;
    private static final int STEP_CONTROL_QUESTION = 2;
    private static final int STEP_PASSWORD = 3;
    /**
     * login and inn hold the text read on the first step; login is also put into the sign-in
     * result intent.
     */
    private String inn;
    private String login;
    private String answer;
    private String error;
    private String question;
    /**
     * tempId comes from each response and is sent back with the answer, both from the question
     * step and from repeatSMS.
     */
    private String tempId;
    /**
     * Attempt counts are kept as strings exactly as received; showError parses answerAttemptsCount
     * as an integer.
     */
    private String answerAttemptsCount;
    private String passwordAttemptsCount;
    /**
     * Copied from IsAllowOperation in the last question or repeat response, and false when that
     * key is absent.
     */
    private boolean isSuccess;
    private EditText loginEditText;
    private EditText innEditText;
    private EditText answerEditText;
    private EditText password;
    /**
     * Stays null until the password step is drawn, so both runnables below do nothing if posted
     * before then.
     */
    private View signInLayout;
    private ViewGroup stepContainer;
    private int currentStep = STEP_LOGIN_INN;

    private Button signInBtn;

    private ClientProfile bankData;
    /**
     * codeTimeout is in seconds, and progressTime holds the animator's latest value in seconds for
     * updateTimeRunnable to apply.
     */
    private int codeTimeout;
    private float progressTime;
    private ValueAnimator animator = null;
    private View labelActionTime;
    private Button repeatButton;
    private CircularTimeProgress circularTimeProgress;
    /**
     * Created on the main looper in setupSMSTime; animator callbacks post to it, and stopAnimator
     * clears it.
     */
    private Handler handler;

    private BaseFragment context;

    /**
     * Posted on every animator update, so the circle shows the latest progressTime.
     */
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (signInLayout != null) {
                circularTimeProgress.setProgress(progressTime);
            }
        }
    };
    /**
     * Posted when the countdown ends, swapping the time label for the repeat button.
     */
    private final Runnable showRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (signInLayout != null) {
                showRepeat();
            }
        }
    };

    /**
     * Keeps the fragment for inflating, dialogs and results, and reads the current client profile
     * from the foreground state.
     */
    public RestoreAccessFormController(BaseFragment context, Bundle parentState) {
        this.context = context;
        this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    }

    /**
     * nextStep must run first because drawStep picks its layout from currentStep.
     */
    private void doNextStep() {
        nextStep();
        drawStep();
    }

    /**
     * The early return keeps a repeated draw from stacking a second copy of the step; nextStep
     * clears the container when the step changes.
     */
    private void drawControlQuestionStep() {
        if (stepContainer.getChildCount() > 0) {
            return;
        }
        View renderView = context.getLayoutInflater().inflate(R.layout.restore_access_control_question_layout, null);
        answerEditText = renderView.findViewById(R.id.answer);
        // Tapping the right-hand drawable clears the field
        answerEditText.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; a release counts
                // when x is within its width of the right edge, e.g. a 600 px field with a 48 px
                // icon clears on x >= 552.
                if (answerEditText.getCompoundDrawables()[2] != null) {
                    if (motionEvent.getX() >= (answerEditText.getWidth() - answerEditText.getCompoundDrawables()[2].getBounds()
                            .width())) {
                        answerEditText.setText("");
                        answerEditText.requestFocus();
                    }
                }
            }
            // Returning false lets the EditText still handle the touch itself, so cursor placement
            // and focus keep working.
            return false;
        });
        StyledAppCompatTextView controlQuestionLabel = renderView.findViewById(R.id.control_question_label);
        controlQuestionLabel.setText(R.string.restore_access_control_question);
        StyledAppCompatTextView questionTextView = renderView.findViewById(R.id.action_label);
        // question is filled from the first response and is empty if that response had no Question
        // key.
        questionTextView.setText(question);
        Button cancelBtn = renderView.findViewById(R.id.optional_action_button);
        cancelBtn.setText(R.string.cancel);
        renderView.findViewById(R.id.optional_action_button).setOnClickListener(cancelRestoreAccess);
        Button nextBtn = renderView.findViewById(R.id.action_button);
        nextBtn.setText(R.string.restore_access_next_button);
        renderView.findViewById(R.id.action_button).setOnClickListener(view -> fillStepData());
        stepContainer.addView(renderView);
    }

    /**
     * Same early-return guard as the question step, so draw can be called again without
     * duplicating the form.
     */
    private void drawLoginInnStep() {
        if (stepContainer.getChildCount() > 0) {
            return;
        }
        View renderView = context.getLayoutInflater().inflate(R.layout.restore_access_login_inn_layout, null);
        loginEditText = renderView.findViewById(R.id.login);
        innEditText = renderView.findViewById(R.id.inn);
        // Tapping the right-hand drawable clears the field
        loginEditText.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (loginEditText.getCompoundDrawables()[2] != null) {
                    if (motionEvent.getX() >= (loginEditText.getWidth() - loginEditText.getCompoundDrawables()[2].getBounds()
                            .width())) {
                        loginEditText.setText("");
                        loginEditText.requestFocus();
                    }
                }
            }
            return false;
        });
        // Same right-drawable tap-to-clear handling as the login field.
        innEditText.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (innEditText.getCompoundDrawables()[2] != null) {
                    if (motionEvent.getX() >= (innEditText.getWidth() - innEditText.getCompoundDrawables()[2].getBounds()
                            .width())) {
                        innEditText.setText("");
                        innEditText.requestFocus();
                    }
                }
            }
            return false;
        });
        Button cancelBtn = renderView.findViewById(R.id.optional_action_button);
        cancelBtn.setText(R.string.cancel);
        renderView.findViewById(R.id.optional_action_button).setOnClickListener(cancelRestoreAccess);
        Button nextBtn = renderView.findViewById(R.id.action_button);
        nextBtn.setText(R.string.restore_access_next_button);
        renderView.findViewById(R.id.action_button).setOnClickListener(view -> fillStepData());
        stepContainer.addView(renderView);
    }

    private void drawSigninStep() {
        if (stepContainer.getChildCount() > 0) {
            return;
        }
        // Closes the confirmation dialog left open by fillStepData or repeatSMS before the
        // password form appears.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) this.context.getActivity());
        this.signInLayout = context.getLayoutInflater().inflate(R.layout.restore_access_signin_layout, null);
        this.password = signInLayout.findViewById(R.id.pwd);
        this.password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The sign-in button is enabled only while the password field holds at least one
                // character.
                setSignInBtnEnabled(editable.length() > 0);
            }
        });
        this.labelActionTime = signInLayout.findViewById(R.id.label_code_action_time);
        this.circularTimeProgress = signInLayout.findViewById(R.id.circle_timer);
        this.repeatButton = signInLayout.findViewById(R.id.btn_code_action);
        this.repeatButton.setOnClickListener(view -> repeatSMS());
        Button cancelBtn = signInLayout.findViewById(R.id.optional_action_button);
        cancelBtn.setText(R.string.cancel);
        signInLayout.findViewById(R.id.optional_action_button).setOnClickListener(cancelRestoreAccess);
        this.signInBtn = signInLayout.findViewById(R.id.action_button);
        this.signInBtn.setText(R.string.LogIn);
        // Starts disabled because the new password field is empty.
        setSignInBtnEnabled(false);
        signInBtn.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            // Keys Login and Password carry the values back to whichever activity started this one
            // for a result.
            returnIntent.putExtra("Login", login);
            returnIntent.putExtra("Password", password.getText().toString());
            // Stopping first removes pending handler posts and the animator, so nothing touches
            // the views after finish.
            stopAnimator();
            this.context.getActivity().setResult(Activity.RESULT_OK, returnIntent);
            this.context.getActivity().finish();
        });
        stepContainer.addView(signInLayout);
        // Runs after the layout is added because it uses the label, circle and repeat button bound
        // above.
        setupSMSTime();
    }

    /**
     * Any currentStep value other than the three constants draws nothing.
     */
    private void drawStep() {
        switch (currentStep) {
            case STEP_LOGIN_INN:
                drawLoginInnStep();
                break;
            case STEP_CONTROL_QUESTION:
                drawControlQuestionStep();
                break;
            case STEP_PASSWORD:
                drawSigninStep();
                break;
        }
    }

    /**
     * Reads and checks the current step's fields and starts the matching request; the step itself
     * only changes later, in onRequestDone.
     */
    private void fillStepData() {
        Button actionButton;
        Bundle bundle;
        switch (currentStep) {
            case STEP_LOGIN_INN:
                login = loginEditText.getText().toString();
                inn = innEditText.getText().toString();
                // On invalid input a tooltip is already shown, so this returns with no dialog, no
                // request and the step unchanged.
                if (!validateLoginInn(login, inn)) {
                    return;
                }
                DialogUtils.showDefaultConfirmDialog((AppCompatActivity) this.context.getActivity());
                actionButton = stepContainer.findViewById(R.id.action_button);
                // The client profile is re-read before each request rather than reusing the one
                // from the constructor.
                this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
                // The plain tag carries the worker name and the keyed PresenterObjectTag carries
                // this controller.
                actionButton.setTag("com.valritix.mbcphone.threads.worker.ForgotPasswordAllowedDataWorker.");
                actionButton.setTag(R.id.PresenterObjectTag, this);
                bundle = new Bundle();
                bundle.putString("Login", login);
                bundle.putString("INN", inn);
                // The Bundle carries Login and INN; the reply is handled with currentStep still at
                // STEP_LOGIN_INN.
                MBSClient.getInstance().getForegroundState().startWorker(this.context,
                        "com.valritix.mbcphone.threads.worker.ForgotPasswordAllowedDataWorker.", bankData,
                        140, bundle);
                return;
            case STEP_CONTROL_QUESTION:
                answer = answerEditText.getText().toString();
                if (!validateAnswer(answer)) {
                    return;
                }
                DialogUtils.showDefaultConfirmDialog((AppCompatActivity) this.context.getActivity());
                actionButton = stepContainer.findViewById(R.id.action_button);
                this.bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
                actionButton.setTag("com.valritix.mbcphone.threads.worker.ForgotPasswordCheckDataWorker.");
                actionButton.setTag(R.id.PresenterObjectTag, this);
                bundle = new Bundle();
                bundle.putString("Answer", answer);
                // tempId is the value stored from the first step's response.
                bundle.putString("TempID", tempId);
                MBSClient.getInstance().getForegroundState().startWorker(this.context,
                        "com.valritix.mbcphone.threads.worker.ForgotPasswordCheckDataWorker.", bankData,
                        141, bundle);
        }
    }

    /**
     * Stops the countdown before finishing the activity so no posted runnable runs against removed
     * views.
     */
    private View.OnClickListener cancelRestoreAccess = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopAnimator();
            context.getActivity().finish();
        }
    };

    /**
     * Computes the next step from the stored response; a null nextStepValue leaves currentStep as
     * it is.
     */
    private void nextStep() {
        Integer nextStepValue = null;
        switch (currentStep) {
            // The first response moves straight to the question step without checking error or
            // isSuccess.
            case STEP_LOGIN_INN:
                nextStepValue = STEP_CONTROL_QUESTION;
                stepContainer.removeAllViews();
                break;
            case STEP_CONTROL_QUESTION:
            case STEP_PASSWORD:
                // On an error text or a false isSuccess the step and its views stay in place, so
                // the user can try again after the message.
                if (!TextUtils.isEmpty(error) || !isSuccess) {
                    showError();
                } else {
                    nextStepValue = STEP_PASSWORD;
                    // Also taken on STEP_PASSWORD after a successful repeat, so the password form
                    // is rebuilt and its countdown starts over.
                    stepContainer.removeAllViews();
                }
                break;
        }
        if (null != nextStepValue) {
            currentStep = nextStepValue;
        }
    }

    /**
     * Sends the same answer and tempId request as the question step, so its reply goes through the
     * STEP_PASSWORD branches of setNextStepData and nextStep.
     */
    private void repeatSMS() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) this.context.getActivity());
        // With animator null, setupSMSTime starts a fresh countdown when the password step is
        // redrawn.
        this.animator = null;
        repeatButton = stepContainer.findViewById(R.id.action_button);
        repeatButton.setTag("com.valritix.mbcphone.threads.worker.ForgotPasswordCheckDataWorker.");
        repeatButton.setTag(R.id.PresenterObjectTag, this);
        Bundle bundle = new Bundle();
        bundle.putString("Answer", answer);
        bundle.putString("TempID", tempId);
        MBSClient.getInstance().getForegroundState().startWorker(this.context,
                "com.valritix.mbcphone.threads.worker.ForgotPasswordCheckDataWorker.", this.bankData,
                141, bundle);
    }

    /**
     * Copies response fields for the step that sent the request; missing strings become "" and a
     * missing IsAllowOperation becomes false.
     */
    private void setNextStepData(Bundle dataBundle) {
        switch (currentStep) {
            // The first response carries no Errors or IsAllowOperation, so error and isSuccess are
            // left unchanged here.
            case STEP_LOGIN_INN:
                this.answerAttemptsCount = dataBundle.getString("AnswerAttemptsNumber", "");
                this.passwordAttemptsCount = dataBundle.getString("PasswordAttemptsNumber", "");
                this.question = dataBundle.getString("Question", "");
                this.tempId = dataBundle.getString("TempID", "");
                break;
            case STEP_CONTROL_QUESTION:
            case STEP_PASSWORD:
                this.answerAttemptsCount = dataBundle.getString("AnswerAttemptsNumber", "");
                this.passwordAttemptsCount = dataBundle.getString("PasswordAttemptsNumber", "");
                this.question = dataBundle.getString("Question", "");
                this.error = dataBundle.getString("Errors", "");
                this.tempId = dataBundle.getString("TempID", "");
                this.isSuccess = dataBundle.getBoolean("IsAllowOperation", false);
                break;
        }
    }

    private void setSignInBtnEnabled(boolean enabled) {
        signInBtn.setEnabled(enabled);
    }

    /**
     * Shows the stored error instead of a countdown when one is present; otherwise sets up the
     * timer from the restore-auth timeout.
     */
    private void setupSMSTime() {
        if (!TextUtils.isEmpty(error)) {
            showError();
        } else {
            handler = new Handler(Looper.getMainLooper());
            this.codeTimeout = PaymentFormatUtils.getRestoreAuthTimeout();
            // diff ends up about codeTimeout seconds in milliseconds, e.g. a timeout of 60 gives
            // about 60000, label shown and a 60 second countdown; a timeout of 0 gives about 0,
            // the repeat button and zero progress.
            long timeEnd = System.currentTimeMillis() + (1000 * codeTimeout);
            long diff = timeEnd - System.currentTimeMillis();
            // The countdown runs only if at least a second remains; otherwise the repeat button is shown
            boolean isTime = diff >= 1000;
            circularTimeProgress.setTotalSeconds(codeTimeout);
            labelActionTime.setVisibility(isTime ? View.VISIBLE : View.GONE);
            repeatButton.setVisibility(isTime ? View.GONE : View.VISIBLE);
            // The animator == null check keeps a second countdown from starting while one still
            // exists.
            if (isTime && animator == null) {
                startAnimator(diff);
            } else if (!isTime) {
                circularTimeProgress.setProgress(0);
            }
        }
    }

    /**
     * Login is checked before INN, so only the first empty field gets a tooltip.
     */
    private boolean validateLoginInn(String login, String inn) {
        boolean isValid = true;
        if (login.length() == 0) {
            DialogUtils.showTooltip((AppCompatActivity) this.context.getActivity(),
                    this.context.getString(R.string.restore_access_login_warning));
            isValid = false;
        } else if (inn.length() == 0) {
            DialogUtils.showTooltip((AppCompatActivity) this.context.getActivity(),
                    this.context.getString(R.string.restore_access_inn_warning));
            isValid = false;
        }
        return isValid;
    }

    private boolean validateAnswer(String answer) {
        boolean isValid = true;
        if (answer.length() == 0) {
            DialogUtils.showTooltip((AppCompatActivity) this.context.getActivity(),
                    this.context.getString(R.string.restore_access_answer_warning));
            isValid = false;
        }
        return isValid;
    }

    private void showError() {
        // Negative counts are clamped to "0" so they take the no-attempts-left branch below.
        if (Integer.valueOf(answerAttemptsCount) < 0) {
            answerAttemptsCount = "0";
        }
        String answerAttemptsErrorMsg =
                this.context.getString(R.string.restore_access_error_attempts_count_label) + " "
                        + answerAttemptsCount;
        // With zero attempts the server error, if any, is shown alone; otherwise the attempts
        // message is shown.
        if ("0".equals(answerAttemptsCount)) {
            // No attempts left: the screen closes once the message is dismissed
            DialogUtils.showTooltipWithListener((AppCompatActivity) this.context.getActivity(),
                    (!TextUtils.isEmpty(error) ? error : answerAttemptsErrorMsg),
                    bundle -> context.getActivity().finish());
        } else {
            // With attempts left the error and the attempts line are joined by a blank line, e.g.
            // "<error>\n\n<label> 2".
            String err = !TextUtils.isEmpty(error)
                    ? error + "\n\n" + answerAttemptsErrorMsg : answerAttemptsErrorMsg;
            DialogUtils.showTooltip((AppCompatActivity) this.context.getActivity(), err);
        }
        // error is reset after display, so a later setupSMSTime or nextStep only sees text from a
        // newer response.
        this.error = "";
    }

    /**
     * Listeners are removed before cancel because cancel also triggers onAnimationEnd, which would
     * otherwise post showRepeatRunnable.
     */
    private void stopAnimator() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // both runnables.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showRepeat() {
        this.labelActionTime.setVisibility(View.GONE);
        this.repeatButton.setVisibility(View.VISIBLE);
    }

    private void startAnimator(long duration) {
        // The start value is whole seconds from long division, e.g. 60000 ms counts down from 60f
        // to 0f over 60 seconds, and 1500 ms starts at 1f.
        this.animator = ValueAnimator.ofFloat((duration / 1000), 0f);
        this.animator.setDuration(duration);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(valueAnimator -> {
            // The value is stored and applied through the handler instead of setting the circle
            // directly in this listener.
            progressTime = (Float) valueAnimator.getAnimatedValue();
            if (null != handler) {
                handler.post(updateTimeRunnable);
            }
        });
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != handler) {
                    handler.post(showRepeatRunnable);
                }
            }
        });
        this.animator.start();
    }

    /**
     * Does nothing while context.getView() is null; otherwise it binds stepContainer and draws the
     * current step.
     */
    public void draw() {
        if (this.context.getView() == null) {
            return;
        }
        this.stepContainer = this.context.getView().findViewById(R.id.stepContainer);
        drawStep();
    }

    @Override
    public void onRequestDone(Bundle savedState, Object savedData) {
        // Returns without action when there is no fragment to show dialogs on.
        if (this.context == null) {
            return;
        }
        // Handles all three steps the same way; the stored data decides in nextStep whether the
        // step changes.
        switch (currentStep) {
            case STEP_LOGIN_INN:
            case STEP_CONTROL_QUESTION:
            case STEP_PASSWORD:
                DialogUtils.dismissConfirmationDialog((AppCompatActivity) this.context.getActivity());
                setNextStepData(savedState);
                doNextStep();
        }
    }

    @Override
    public void onRequestFailed(Bundle savedState, String errorMessage, String errorCode) {
        if (this.context == null) {
            return;
        }
        // The step is left unchanged after a failure, so pressing the button again resends the
        // same request.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) this.context.getActivity());
        DialogUtils.showTooltip((AppCompatActivity) this.context.getActivity(), errorMessage);
    }
}
