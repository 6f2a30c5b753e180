/*
 * Runs a polled confirmation check for an offline action. start sets the state to CHECK, shows a
 * waiting dialog and starts a timer that sends a status-check work request while the state is
 * still CHECK. showResult ends polling and moves the state to SUCCESS, CANCEL or FAILED, passing
 * confirmed data to the listener or showing an error tooltip. The state and error text are written
 * by saveState and read back in the constructor, and draw re-renders them after recreation. Each
 * check copies the parameters given to setArguments, so those must be set before checks run.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.DocumentActions;
import app.util.DialogUtils;

import app.work.PendingWorkResult;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.AlertDialogFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ConfirmationMethod;
import com.valritix.mbcphone.widget.action.ActionView;

import java.util.Timer;
import java.util.TimerTask;

public class PCOfflineActionFixPresenter implements ActionView, LifecycleEventObserver {

    /**
     * EMPTY is the state when nothing was saved; only CHECK makes timer ticks send requests, and
     * draw renders only CHECK, FAILED and CANCEL.
     */
    private enum ActionState {
        EMPTY,
        CHECK,
        SUCCESS,
        FAILED,
        CANCEL
    }

    private final AppCompatActivity activity;

    private ActionViewListener resultListener;

    private Bundle actionParams;
    private String errors;

    private Timer pollTimer;

    /**
     * volatile because the timer task reads it on the Timer's own thread while start, showResult
     * and readSavedState write it.
     */
    private volatile ActionState state;

    public PCOfflineActionFixPresenter(AppCompatActivity activityContext, Bundle savedInstanceState) {
        this.activity = activityContext;
        readSavedState(savedInstanceState);
        activity.getLifecycle().addObserver(this);
    }

    /**
     * With no saved Bundle the presenter starts EMPTY with no error text; otherwise it takes back
     * what saveState wrote under "STATE" and "Errors".
     */
    private void readSavedState(Bundle savedInstanceState) {
        // определиться с состоянием
        state = (savedInstanceState != null
            ? (ActionState) savedInstanceState.getSerializable("STATE") : ActionState.EMPTY);
        errors = (savedInstanceState != null
            ? savedInstanceState.getString("Errors") : null);
    }

    /**
     * The old timer is cancelled before a new one replaces it, so calls from both start and
     * ON_RESUME leave one live timer. The first tick comes after 500 ms, then every 3000 ms, and a
     * tick sends nothing once the state has left CHECK.
     */
    private void startPolling() {
        stopPolling();
        // возобновить поллинг
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (state == ActionState.CHECK) {
                    requestStatusCheck();
                }
            }
        }, 500, 3000);
    }

    private void dismissDialog() {
        DialogUtils.dismissWaitingDialog(activity);
    }

    /**
     * Tooltip callback: reports completion (true) to the listener, if one is set.
     */
    private void notifyCompleted(Bundle result) {
        if (resultListener != null)
            resultListener.onFinished(true);
    }

    /**
     * Removes any fragment shown under AlertDialogFragment.TAG before showing the errors text, so
     * the tooltip takes the place of that alert; closing it leads to notifyCompleted.
     */
    private void showErrorTooltip(Bundle buttons) {
        DialogUtils.removeFragment(activity, AlertDialogFragment.TAG);

        DialogUtils.showTooltipWithCallback(activity, errors,
            buttons, this::notifyCompleted);
    }

    /**
     * The message shown is the errors field, so callers set errors before calling this; posting to
     * the UI thread lets showResult call it from any thread.
     */
    private void showCancelled() {
        // показать диалог с сообщением об ошибке или отмене
        Bundle buttons = new Bundle();
        buttons.putString("Title", activity.getString(R.string.cancel));
        activity.runOnUiThread(() -> showErrorTooltip(buttons));
    }

    /**
     * Callback of the waiting dialog: stops the timer, then reports completion (true).
     */
    private void onConfirmed(Bundle result) {
        stopPolling();
        if (resultListener != null)
            this.resultListener.onFinished(true);
    }

    private void showWaitingDialog(Bundle buttons) {
        DialogUtils.showPcWaitingDialog(activity, buttons, this::onConfirmed);
    }

    /**
     * Used both by start and by draw when a restored CHECK state must show the dialog again.
     */
    private void showProgress() {
        Bundle buttons = new Bundle(1);
        buttons.putString("Text", DocumentActions.getElbeTorOkMessage());

        activity.runOnUiThread(() -> showWaitingDialog(buttons));
    }

    /**
     * Does nothing if no timer was ever created; a cancelled Timer runs no further ticks.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Each tick makes a fresh tag from the worker name plus a unique id and copies the action
     * parameters, adding PC_ACTION "check_offline" and the PAY_CONTROL auth type before starting
     * the action with request code 157.
     */
    private void requestStatusCheck() {
        int code = 157;
        String worker = "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker.";
        String workerTag = DocumentActions.withUniqueId(worker);

        Bundle args = new Bundle();
        args.putAll(actionParams);
        args.putString("PC_ACTION", "check_offline");
        args.putSerializable("AuthType", ConfirmationMethod.PAY_CONTROL);

        MBSClient.getInstance().getWidgetActions().startAction(code, workerTag, args);
    }

    private void dismissOnUiThread() {
        activity.runOnUiThread(this::dismissDialog);
    }

    @Override
    public void start() {
        // The state is set before the timer starts so the first tick, 500 ms later, already sends
        // a check.
        state = ActionState.CHECK;
        startPolling();
        showProgress();
    }

    @Override
    public void setListener(ActionViewListener listener) {
        resultListener = listener;
    }

    /**
     * EMPTY and SUCCESS draw nothing; FAILED and CANCEL show the restored error text again.
     */
    @Override
    public void draw() {
        switch (state) {
            case CHECK: {
                showProgress();
                break;
            }
            case FAILED:
            case CANCEL: {
                showCancelled();
                break;
            }
        }
    }

    /**
     * A successful result with neither flag set changes nothing and polling goes on. Example:
     * ElbeTorConfirmed true gives SUCCESS and onExtrasReady with the data; only ElbeTorCanceled
     * true gives CANCEL and the cancel-operation text; if both are true, confirmed wins. A failed
     * result always ends in FAILED with "Errors" from the error bundle.
     */
    @Override
    public void showResult(PendingWorkResult<Bundle> result) {
        if (result.isSuccess()) {
            boolean confirmed = result.getData().getBoolean("ElbeTorConfirmed");
            boolean cancelled = result.getData().getBoolean("ElbeTorCanceled");
            if (confirmed || cancelled) {
                dismissOnUiThread();
                stopPolling();

                state = confirmed ? ActionState.SUCCESS : ActionState.CANCEL;

                if (confirmed) {
                    if (resultListener != null)
                        resultListener.onExtrasReady(result.getData());
                } else {
                    errors = activity.getString(R.string.pay_control_cancel_operation);
                    showCancelled();
                }
            }
        } else {
            state = ActionState.FAILED;
            dismissOnUiThread();
            stopPolling();
            errors = result.getErrorBundle().getString("Errors");
            showCancelled();
        }
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        actionParams = savedInstanceState;
    }

    /**
     * The timer runs only between resume and stop, and on resume it restarts only if no final
     * result has arrived.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME: {
                if (state == ActionState.CHECK) {
                    startPolling();
                }
                break;
            }
            case ON_STOP: {
                stopPolling();
                break;
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // сохранить состояние и текст ошибки
        outState.putSerializable("STATE", state);
        // Errors are written only when set, so a restore without them reads null.
        if (this.errors != null) {
            outState.putString("Errors", this.errors);
        }
    }

    /**
     * Stops the timer and unregisters, so later lifecycle events no longer reach this presenter.
     */
    @Override
    public void release() {
        stopPolling();
        activity.getLifecycle().removeObserver(this);
    }
}
