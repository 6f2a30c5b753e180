/*
 * Drives the code-entry screen. setCodeType fixes the pin length, the resend text and, in SMS
 * mode, the timeout; attachView pushes that state to the view and starts the countdown. Every view
 * update is posted to a main-looper Handler created on attach and passes a null check on the view.
 * Once detachView clears both, new posts are skipped and queued ones find no view. The countdown
 * is a ValueAnimator that outlives detach, so a reattached view is rebuilt from timerFinished and
 * the last progress. session must be injected before setCodeType, and setCodeType must run before
 * attachView.
 */
package com.valritix.mbcphone.screen.auth.sms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import app.account.PaymentFormatUtils;
import app.client.AppContext;

import com.valritix.mbcphone.siab.R;

import mvp.Presenter;

public class SmsLoginPresenter implements Presenter {

    /**
     * Injected by SmsLoginPresenterMembersInjector; setCodeType reads string resources through its
     * context.
     */
    AppContext session;

    private SmsLoginView view;
    private Handler handler;

    /**
     * Non-null from the first SMS-mode attach until stopAnimation, and its presence keeps a
     * reattach from starting a second timer.
     */
    private ValueAnimator timerAnimator;

    private String codeType;
    private int pinCount;
    /**
     * Not set in etoken mode, where no timer is built.
     */
    private int timeoutSeconds;
    private boolean progressVisible;
    private String resendText;
    /**
     * Set when the animator ends. Android's cancel also delivers onAnimationEnd, so a cancelled
     * timer counts as finished too.
     */
    private boolean timerFinished;
    /**
     * Last animated value in seconds remaining, kept so a reattached view can be shown it again.
     */
    private float progress;


    /**
     * One shared runnable reads the progress field when it runs, so each queued update shows the
     * newest value.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.setProgress(progress);
            }
        }
    };

    private static void focusAndShowKeyboard(SmsLoginView view) {
        view.showKeyboard();
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        // With timeoutSeconds 60, the value is 30.0 halfway through the 60000 ms run.
        progress = (float) valueAnimator.getAnimatedValue();
        postProgressUpdate();
    }

    private void requestNewCode() {
        if (this.view != null) {
            this.view.requestNewCode();
        }
    }

    private void goBack() {
        if (this.view != null) {
            this.view.goBack();
        }
    }

    private void setCodeTimeVisible(boolean visible) {
        if (this.view != null) {
            this.view.setCodeTimeVisible(visible);
        }
    }

    private void setCodeButtonText(String text) {
        if (this.view != null) {
            this.view.setCodeButtonText(text);
        }
    }

    private void setCodeButtonVisible(boolean visible) {
        if (this.view != null) {
            this.view.setCodeButtonVisible(visible);
        }
    }

    private void setTotalSeconds(int totalSeconds) {
        if (this.view != null) {
            this.view.setTotalSeconds(totalSeconds);
        }
    }

    private void setPinCount(int pinCount) {
        if (this.view != null) {
            this.view.setPinCount(pinCount);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (this.view == null) {
            return;
        }
        this.view.setProgressVisible(visible);
    }

    /**
     * Like every post helper, this does nothing once detachView has cleared the handler.
     */
    private void postGoBack() {
        if (this.handler != null) {
            this.handler.post(this::goBack);
        }
    }

    private void postCodeTimeVisible(boolean visible) {
        if (this.handler != null) {
            this.handler.post(() -> setCodeTimeVisible(visible));
        }
    }

    private void postCodeButtonText(String text) {
        if (this.handler != null) {
            this.handler.post(() -> setCodeButtonText(text));
        }
    }

    private void postCodeButtonVisible(boolean visible) {
        if (this.handler != null) {
            this.handler.post(() -> setCodeButtonVisible(visible));
        }
    }

    private void postTotalSeconds(int totalSeconds) {
        if (this.handler != null) {
            this.handler.post(() -> setTotalSeconds(totalSeconds));
        }
    }

    private void postPinCount(int pinCount) {
        if (this.handler != null) {
            this.handler.post(() -> setPinCount(pinCount));
        }
    }

    private void postProgressVisible(boolean visible) {
        if (this.handler != null) {
            this.handler.post(() -> setProgressVisible(visible));
        }
    }

    private void postProgressUpdate() {
        if (this.handler != null) {
            this.handler.post(progressUpdater);
        }
    }

    @Override
    public void stopAnimation() {
        if (this.timerAnimator != null) {
            // Clearing the reference lets the next attachView build a fresh timer.
            timerAnimator.cancel();
            this.timerAnimator = null;
        }
    }

    /**
     * Unlike stopAnimation, this keeps the animator reference, so a later attach starts no new
     * countdown.
     */
    public void cancelTimerAndGoBack() {
        if (this.timerAnimator != null) {
            this.timerAnimator.cancel();
        }
        postGoBack();
    }

    @Override
    public void attach(Object view) {
        attachView((SmsLoginView) view);
    }

    public void attachView(SmsLoginView view) {
        this.view = view;
        // A new main-looper handler is created on each attach, and detachView drops it.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(() -> focusAndShowKeyboard(view), 500);
        // codeType must be set by now, because equals is called on it.
        if (codeType.equals("etoken")) {
            postCodeButtonVisible(true);
            postCodeTimeVisible(false);
            postProgressVisible(false);
        } else {
            postTotalSeconds(timeoutSeconds);
            postProgressVisible(progressVisible);
            if (this.timerAnimator == null) {
                timerFinished = false;
                // Counts linearly from timeoutSeconds down to 0, and setDuration takes
                // milliseconds, so 60 seconds gives 60000 ms.
                timerAnimator = ValueAnimator.ofFloat(timeoutSeconds, 0);
                timerAnimator.setDuration(timeoutSeconds * 1000);
                timerAnimator.setInterpolator(new LinearInterpolator());
                timerAnimator.addUpdateListener(this::onAnimationUpdate);
                timerAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        timerFinished = true;
                        postCodeTimeVisible(false);
                        postCodeButtonVisible(true);
                    }
                });
                timerAnimator.start();
            }
            // Applied on every attach from stored state: before the end the time label shows and
            // the button hides, and after it the reverse.
            postCodeButtonVisible(timerFinished);
            postCodeTimeVisible(!timerFinished);
            if (timerFinished) {
                // Re-sends the last progress, because a finished animator produces no more updates
                // for a newly attached view.
                postProgressUpdate();
            }
        }
        // Applied in both modes, after the mode-specific setup.
        postPinCount(pinCount);
        postCodeButtonText(resendText);
    }

    @Override
    public void detachView() {
        this.handler = null;
        this.view = null;
    }

    public void onCodeActionClick() {
        if (this.handler != null) {
            // Posted so that it reaches the view through the same null-checked path as the other
            // updates.
            this.handler.post(this::requestNewCode);
        }
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
        // etoken mode uses six pins and the new-code text, and leaves timeoutSeconds and
        // progressVisible as they were, 0 and false on a fresh presenter. SMS mode takes length
        // and timeout from PaymentFormatUtils.
        if (codeType.equals("etoken")) {
            this.pinCount = 6;
            this.resendText = session.context.getString(R.string.new_code);
        } else {
            this.pinCount = PaymentFormatUtils.getSmsAuthLength();
            this.timeoutSeconds = PaymentFormatUtils.getSmsPassTimeToLive();
            this.progressVisible = true;
            this.resendText = session.context.getString(R.string.send_sms_again);
        }
    }
}
