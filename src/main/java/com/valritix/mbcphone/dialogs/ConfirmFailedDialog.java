/*
 * Shows a failed pc-online confirmation with its code, error text and a circular countdown until
 * the code expires, then swaps the valid-time text for an expired notice. The expiry moment comes
 * from the PC_CODE_EXPIRED_TIME argument, measured against SystemClock.elapsedRealtime(). A
 * ValueAnimator drives the countdown; its callbacks write progressSeconds and post runnables to a
 * main-looper handler that exists only between onResume and onPause, so the views are not updated
 * while the fragment is paused. onStop cancels the animator, and the next onResume starts a fresh
 * one from the time then left.
 */
package com.valritix.mbcphone.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import callbacks.ActionCallback;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.CircularTimeProgress;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

/**
 * Dialog shown when pc-online confirmation failed, with a countdown of the confirmation code validity
 */
public class ConfirmFailedDialog extends DialogFragment implements View.OnClickListener {

    private AlertDialog dialog;
    private View dialogView;
    private ActionCallback listener;
    private ValueAnimator countdownAnimator;
    private Handler handler;

    /**
     * Seconds left at creation, which the progress circle shows first. With CODE_TIME 120 and
     * 30 s already counted it is 90.
     */
    private float remainingSeconds;

    /**
     * Seconds shown by the progress circle
     */
    private float progressSeconds;

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_pc_online_confirm_failed, null);

        fillTexts();
        setupCancelButton();

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), R.style.BasicAlertDialog);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        handler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler(Looper.getMainLooper());
        // Re-syncs the views with the real time left on every resume; an animator that survived
        // the pause is kept rather than restarted.
        updateTimer();

    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != countdownAnimator) {
            // Cancelling also ends the animator, but the handler was already cleared in onPause,
            // so expiryNotifier is not posted; nulling the field lets updateTimer start a new
            // countdown after a restart.
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
    }

    // ─── Events ───

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener != null) {
            // Passes a new Bundle holding the arguments' entries, so the listener can change it
            // without touching this fragment's arguments.
            listener.onAction(new Bundle(getArguments()));
        }
    }

    // ─── UI ───

    private void setupCancelButton() {
        Button readyButton = dialogView.findViewById(R.id.btn_cancel);
        readyButton.setText(R.string.cancel);
        readyButton.setOnClickListener(this);
    }

    // ─── Logic ───


    /**
     * Animator update method. Posts a progress circle update to the handler
     *
     * @param updatedAnimation - animation from which the call was made
     */
    private void onAnimationUpdate(ValueAnimator updatedAnimation) {
        // The animated value goes from the seconds left (90) to 0, so progress moves from 90
        // down to 0.
        progressSeconds = (float) updatedAnimation.getAnimatedValue();
        if (null != handler) {
            handler.post(progressUpdater);
        }
    }

    /**
     * Update progressbar UI
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            CircularTimeProgress timerProgressBar = dialogView.findViewById(R.id.circle_timer);
            timerProgressBar.setProgress(progressSeconds);
        }
    };

    private void updateTimer() {
        int sec = getRemainingSeconds();
        boolean updateProgress = sec > 0;

        updateExpiredViews(sec);

        // A countdown already running is left alone; with 0 or fewer seconds left none is started
        // and the circle is set straight to empty.
        if (updateProgress && countdownAnimator == null) {
            startCountdown(sec);
        } else if (!updateProgress) {
            // fast forward
            CircularTimeProgress timerProgressBar = dialogView.findViewById(R.id.circle_timer);
            timerProgressBar.setProgress(0);
        }

    }

    private void fillTexts() {
        String cant_send_on_timeout_text = getArguments().getString("PC_ONLINE_CONFIRM_FAILED_TEXT");
        String authCode = getArguments().getString("PC_CONFIRMATION_CODE");
        String authErrorText = getArguments().getString("Errors");
        int default_sec_count = getArguments().getInt("CODE_TIME");
        // The valid-time text is formatted with the full code lifetime CODE_TIME, not with the
        // seconds left.
        String sms_valid_time_text = getString(R.string.pctransaction_code_valid_time, default_sec_count);

        remainingSeconds = getRemainingSeconds();

        CircularTimeProgress timerProgressBar = dialogView.findViewById(R.id.circle_timer);
        // The circle's scale is the full lifetime, so with CODE_TIME 120 and 90 seconds left it
        // starts three-quarters full.
        timerProgressBar.setTotalSeconds(default_sec_count);
        timerProgressBar.setProgress(remainingSeconds);

        TextView validTimeTextView = dialogView.findViewById(R.id.code_valid_time_text);
        validTimeTextView.setText(sms_valid_time_text);

        TextView main_text_view = dialogView.findViewById(R.id.what_failed_text);
        main_text_view.setText(cant_send_on_timeout_text);

        TextView codeTextView = dialogView.findViewById(R.id.confirmation_code);
        codeTextView.setText(authCode);

        TextView errorTextView = dialogView.findViewById(R.id.errorsText);
        errorTextView.setText(getString(R.string.pctransaction_confirm_error, authErrorText));
    }

    private void startCountdown(int timeout_sec) {
        countdownAnimator = ValueAnimator.ofFloat(timeout_sec, 0);
        // Duration in milliseconds matches the seconds left, so with the linear interpolator the
        // value falls by one per second: 90 seconds left gives 90000 ms.
        countdownAnimator.setDuration(timeout_sec * 1000);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.addUpdateListener(updatedAnimation -> onAnimationUpdate(updatedAnimation));
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation finishes while the fragment is paused, nothing is posted; the
                // next onResume finds 0 seconds left and shows the expired state itself.
                if (null != handler) {
                    handler.post(expiryNotifier);
                }
            }
        });
        countdownAnimator.start();
    }

    private final Runnable expiryNotifier = () -> onTimerExpired();

    private void onTimerExpired() {
        updateExpiredViews(0);
    }

    private void updateExpiredViews(int sec) {
        View messageLayout = dialogView.findViewById(R.id.code_valid_time_text);
        // The two texts are mutually exclusive: sec > 0 shows the valid-time text, otherwise the
        // expired text.
        messageLayout.setVisibility(sec > 0 ? View.VISIBLE : View.GONE);
        View errorLayout = dialogView.findViewById(R.id.code_valid_time_expired_text);
        errorLayout.setVisibility(sec > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * @return seconds left until the code expires
     */
    private int getRemainingSeconds() {
        long timeout = getArguments().getLong("PC_CODE_EXPIRED_TIME");
        // The long difference is cast to int before the division, which truncates toward zero:
        // 90500 ms left gives 90, and anything from -999 to 999 ms gives 0, which the callers
        // treat as expired.
        return (int) (timeout - SystemClock.elapsedRealtime()) / 1000;
    }

}
