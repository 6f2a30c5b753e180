/*
 * Carries out a chosen confirm or decline on a transaction as a chain of asynchronous SDK calls:
 * compute a code, for CONFIRM also sign the transaction, then send the result by push. Each
 * successful callback calls advanceStep and proceed to issue the next call; any error, or the
 * final send, records a result and calls finish, which reports to the Listener. As a lifecycle
 * observer of its owner it holds back steps and results while the owner is stopped and issues them
 * on resume. Its progress is saved to and restored from the owner's bundle so a recreated screen
 * can pick up the run.
 */
package com.valritix.mbcphone.elbetor.transactions;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.elbetor.messages.ApiError;
import app.elbetor.messages.ConfirmCallback;
import app.elbetor.messages.DeclineCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.ScanCallback;
import app.elbetor.messages.SignCallback;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.elbetor.keys.PCKeyProvider;
import com.valritix.mbcphone.siab.R;
import com.altatro.elbetor.sdk.ElbeTor;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.Transaction;

public class PCTransactionFixer implements LifecycleEventObserver {

    public enum Resolution {
        CONFIRM,
        DECLINE
    }

    /**
     * Receives the single outcome of a run; onFailure also gets the short code and its expiry,
     * which are null and 0 when a run started by start failed before a code was computed.
     */
    public interface Listener {
        void onFailure(String shortCode, long expiredTime, String errors);

        void onSuccess();
    }

    private enum Result {
        FAILED,
        SUCCESS
    }

    private enum State {
        EMPTY,
        IN_PROCESS,
        FINISH
    }

    /**
     * For CONFIRM the order is CODE_CALCULATION, SIGN_CALCULATION, TRANSACTION_FIX; DECLINE skips
     * SIGN_CALCULATION.
     */
    private enum Step {
        CODE_CALCULATION,
        SIGN_CALCULATION,
        TRANSACTION_FIX
    }

    /**
     * The ready key from the provider, taken in start and again before a deferred step resumes; it
     * is not written to the bundle.
     */
    private KeyBase elbeTor;
    private Transaction transaction;
    private Resolution resolution;
    private State state;
    private Step step;
    private Result result;
    private String shortCode;
    private String fullCode;
    private long expiredTime;
    private String signature;
    private String errors;
    private final PCKeyProvider keyProvider;
    /**
     * False until start or an ON_RESUME; while false, proceed defers the step and finish holds
     * back the result.
     */
    private boolean active;
    // Set once the owner has been stopped or restored from a bundle; an interrupted fix is
    // resumed only after that
    private boolean stopped;
    // Set when a step could not be issued while inactive, or on restore; it runs on resume
    private boolean stepDeferred;
    private Listener listener;

    /**
     * A non-null bundle marks the fixer as both stopped and deferred, so the first ON_RESUME after
     * recreation reissues the saved step or redelivers a saved result; active stays false until
     * then.
     */
    public PCTransactionFixer(LifecycleOwner owner, PCKeyProvider keyProvider, @Nullable Bundle savedInstanceState) {
        this.keyProvider = keyProvider;
        stopped = savedInstanceState != null;
        stepDeferred = stopped;
        restoreState(savedInstanceState);
        owner.getLifecycle().addObserver(this);
    }


    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                active = true;
                // Resumes only a run interrupted by a stop. If a result arrived while inactive,
                // finish() returned early and left state IN_PROCESS, so the result is delivered
                // here. Otherwise a step held back while inactive runs now.
                if (state == State.IN_PROCESS && stopped) {
                    if (result != null) {
                        finish();

                    } else if (stepDeferred) {
                        stepDeferred = false;
                        // The key is fetched again because elbeTor is not restored from the
                        // bundle.
                        elbeTor = keyProvider.getReadyKey();
                        // The saved step is issued again from its start; for example, a run saved
                        // at SIGN_CALCULATION signs again using the restored transaction.
                        proceed();
                    }
                }
                break;
            // Stopping records that a later resume must check for held-back work; other events,
            // ON_PAUSE included, leave active unchanged.
            case ON_STOP:
                active = false;
                stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Begins a fresh run: clears all earlier progress, takes the provider's ready key and starts
     * at CODE_CALCULATION. It sets active itself, so the first call is issued at once; stopped
     * keeps whatever value it had.
     */
    public void start(Transaction transaction, Resolution resolution) {
        reset();
        elbeTor = keyProvider.getReadyKey();
        this.transaction = transaction;
        this.resolution = resolution;
        state = State.IN_PROCESS;
        step = Step.CODE_CALCULATION;
        active = true;
        proceed();
    }

    /**
     * Computes the short and full code for the chosen resolution, passing 0 as the third argument.
     * On success the expiry is stamped before moving on; an error ends the run with a localized
     * prefix, a newline and the SDK's message.
     */
    private void calculateCode() {
        switch (resolution) {
            case CONFIRM:
                MBSClient.getInstance().getElbeTor().getElbeTor().confirmCode(elbeTor, transaction, 0, new ConfirmCallback() {
                    @Override
                    public void onSuccess(String shortCode, String fullCode) {
                        PCTransactionFixer.this.shortCode = shortCode;
                        PCTransactionFixer.this.fullCode = fullCode;
                        updateExpiry();
                        advanceStep();
                        proceed();
                    }

                    @Override
                    public void onError(ErrorMessage message) {
                        errors = MBSClient.getInstance().getString(R.string.pctransaction_code_not_calculated).concat("\n").concat(message.getMessage());
                        result = Result.FAILED;
                        finish();
                    }
                });
                break;
            case DECLINE:
                MBSClient.getInstance().getElbeTor().getElbeTor().declineCode(elbeTor, transaction, 0, new DeclineCallback() {
                    @Override
                    public void onSuccess(String shortCode, String fullCode) {
                        PCTransactionFixer.this.shortCode = shortCode;
                        PCTransactionFixer.this.fullCode = fullCode;
                        updateExpiry();
                        advanceStep();
                        proceed();
                    }

                    @Override
                    public void onError(ErrorMessage message) {
                        errors = MBSClient.getInstance().getString(R.string.pctransaction_code_not_calculated).concat("\n").concat(message.getMessage());
                        result = Result.FAILED;
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Reached only for CONFIRM; the signature is sent together with the full code in
     * fixTransaction.
     */
    private void calculateSignature() {
        MBSClient.getInstance().getElbeTor().getElbeTor().signTransaction(elbeTor, transaction, new SignCallback() {
            @Override
            public void onSuccess(String signature) {
                PCTransactionFixer.this.signature = signature;
                advanceStep();
                proceed();
            }

            @Override
            public void onError(ErrorMessage message) {
                errors = MBSClient.getInstance().getString(R.string.pctransaction_signature_not_calculated).concat("\n").concat(message.getMessage());
                result = Result.FAILED;
                finish();
            }
        });
    }

    private void fixTransaction() {
        switch (resolution) {
            case CONFIRM:
                // Confirmation sends the full code and the signature. In this callback onSuccess is
                // the success path, and onError with an ApiError is a failure.
                MBSClient.getInstance().getElbeTor().getElbeTor().sendConfirmationCodeByPush(elbeTor, transaction.getTransactionId(), fullCode, signature, new ScanCallback() {
                    @Override
                    public void onSuccess() {
                        result = Result.SUCCESS;
                        finish();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        errors = ElbeTorManager.formatErrorMessage(apiError);
                        result = Result.FAILED;
                        finish();
                    }
                });
                break;
            case DECLINE:
                // Decline sends only the full code, with no signature.
                MBSClient.getInstance().getElbeTor().getElbeTor().sendDeclineCodeByPush(elbeTor, transaction.getTransactionId(), fullCode, new ScanCallback() {
                    @Override
                    public void onSuccess() {
                        result = Result.SUCCESS;
                        finish();
                    }

                    @Override
                    public void onError(ApiError apiError) {
                        errors = ElbeTorManager.formatErrorMessage(apiError);
                        result = Result.FAILED;
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Single dispatch point for steps. When inactive it only marks the step as deferred; step
     * already holds the one to run, so ON_RESUME can issue it later.
     */
    private void proceed() {
        if (!active) {
            stepDeferred = true;
            return;
        }

        switch (step) {
            case CODE_CALCULATION:
                calculateCode();
                break;
            case SIGN_CALCULATION:
                calculateSignature();
                break;
            case TRANSACTION_FIX:
                fixTransaction();
                break;
        }
    }

    /**
     * When inactive it returns with state still IN_PROCESS and result set, so ON_RESUME calls it
     * again. Otherwise it marks FINISH before telling the listener; with no listener the outcome
     * goes unreported but state still becomes FINISH.
     */
    private void finish() {
        if (!active) {
            return;
        }

        state = State.FINISH;

        if (listener != null) {
            // Every result other than SUCCESS is reported through onFailure.
            if (result == Result.SUCCESS) {
                listener.onSuccess();

            } else {
                listener.onFailure(shortCode, expiredTime, errors);
            }
        }
    }

    /**
     * Keys missing from the bundle read back as null, and the expiry as 0, matching saveState,
     * which writes optional values only when set.
     */
    private void restoreState(@Nullable Bundle state) {
        this.state = state != null ? (State)state.getSerializable("TRANSACTION_FIX_STATE") : State.EMPTY;
        step = state != null ? (Step)state.getSerializable("TRANSACTION_FIX_STEP") : null;
        result = state != null ? (Result)state.getSerializable("TRANSACTION_FIX_RESULT") : null;
        resolution = state != null ? (Resolution)state.getSerializable("TRANSACTION_FIX_RESOLUTION") : null;
        transaction = state != null ? (Transaction)state.getSerializable("PC_TRANSACTION") : null;
        shortCode = state != null ? state.getString("PC_TRANSACTION_SHORT_CODE") : null;
        fullCode = state != null ? state.getString("PC_TRANSACTION_FULL_CODE") : null;
        expiredTime = state != null ? state.getLong("PC_CODE_EXPIRED_TIME") : 0;
        signature = state != null ? state.getString("PC_TRANSACTION_SIGNATURE") : null;
        errors = state != null ? state.getString("TRANSACTION_FIX_ERRORS") : null;
    }

    /**
     * Called only from success callbacks. For example, after CODE_CALCULATION a DECLINE goes
     * straight to TRANSACTION_FIX; TRANSACTION_FIX has no successor, so step stays put.
     */
    private void advanceStep() {
        Step nextStep = null;

        switch (step) {
            case CODE_CALCULATION:
                if (resolution == Resolution.CONFIRM) {
                    nextStep = Step.SIGN_CALCULATION;

                } else {
                    nextStep = Step.TRANSACTION_FIX;
                }
                break;
            case SIGN_CALCULATION:
                nextStep = Step.TRANSACTION_FIX;
                break;
        }

        if (nextStep != null) {
            step = nextStep;
        }
    }

    /**
     * Leaves active, stopped and the listener untouched.
     */
    private void reset() {
        state = State.EMPTY;
        step = null;
        result = null;
        resolution = null;
        transaction = null;
        shortCode = null;
        fullCode = null;
        expiredTime = 0;
        signature = null;
        errors = null;
        stepDeferred = false;
    }

    /**
     * Stamps the code expiry on the elapsed-realtime clock, treating the key's timeout as seconds:
     * a timeout of 60 gives the current elapsed time plus 60000 ms.
     */
    private void updateExpiry() {
        expiredTime = SystemClock.elapsedRealtime() + (elbeTor.getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC) * 1000);
    }

    /**
     * state is always written; every other value only when set, with the expiry only when above 0.
     */
    public void saveState(Bundle stateBundle) {
        stateBundle.putSerializable("TRANSACTION_FIX_STATE", state);

        if (step != null) {
            stateBundle.putSerializable("TRANSACTION_FIX_STEP", step);
        }

        if (result != null) {
            stateBundle.putSerializable("TRANSACTION_FIX_RESULT", result);
        }

        if (resolution != null) {
            stateBundle.putSerializable("TRANSACTION_FIX_RESOLUTION", resolution);
        }

        if (transaction != null) {
            stateBundle.putSerializable("PC_TRANSACTION", transaction);
        }

        if (shortCode != null) {
            stateBundle.putString("PC_TRANSACTION_SHORT_CODE", shortCode);
        }

        if (fullCode != null) {
            stateBundle.putString("PC_TRANSACTION_FULL_CODE", fullCode);
        }

        if (expiredTime > 0) {
            stateBundle.putLong("PC_CODE_EXPIRED_TIME", expiredTime);
        }

        if (signature != null) {
            stateBundle.putString("PC_TRANSACTION_SIGNATURE", signature);
        }

        if (errors != null) {
            stateBundle.putString("TRANSACTION_FIX_ERRORS", errors);
        }
    }
}
