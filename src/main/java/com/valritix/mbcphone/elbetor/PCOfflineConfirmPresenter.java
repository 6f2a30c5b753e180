/*
 * Drives an offline confirmation through background workers. draw() starts a start_offline request
 * from EMPTY, a successful reply moves to CHECK and starts a timer that keeps sending
 * check_offline requests, and the check reply ends the flow in SUCCESS or CANCEL. A failed request
 * ends it in FAILED with an error tooltip. The state is saved under "STATE" and restored in the
 * constructor, while the fragment lifecycle pauses and resumes polling. Subclasses supply request
 * parameters through putRequestParams and can add to what happens on the final confirm or decline.
 */
package com.valritix.mbcphone.elbetor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.account.DocumentActions;
import app.elbetor.ActionHandler;
import app.elbetor.BasePresenter;
import app.elbetor.StatefulView;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PCOfflineConfirmPresenter implements BasePresenter, StatefulView,
        ActionHandler, LifecycleEventObserver {

    /**
     * Written from UI callbacks and read on the Timer thread in startPolling; volatile makes each
     * write visible to that thread.
     */
    protected volatile PresenterState state;
    protected BaseFragment fragment;
    protected ClientProfile profile;
    /**
     * Request bundle for the latest worker call; startOffline and checkOffline replace it before
     * putRequestParams fills it.
     */
    protected Bundle bundle;
    protected String workerTag;
    private Timer timer;
    protected int requestCode;

    public PCOfflineConfirmPresenter(BaseFragment fragment, ClientProfile profile, Bundle bundle) {
        this.fragment = fragment;
        this.profile = profile;
        if (bundle != null) {
            // A restored bundle without "STATE" leaves state null, which matches no branch in
            // draw, onComplete or onStateChanged, so nothing happens.
            state = (PresenterState) bundle.getSerializable("STATE");
        } else {
            state = PresenterState.EMPTY;
        }
        // The same request code goes with both the start_offline and the check_offline worker
        // calls.
        requestCode = 124;
        // addObserver replays lifecycle events up to the fragment's current state, so an already
        // resumed fragment delivers ON_RESUME at once and a restored CHECK state starts polling.
        fragment.getLifecycle().addObserver(this);
    }

    private void onCancelDialogResult(Bundle data) {
        onDecline(data);
    }

    private void onDismissDialogResult(Bundle data) {
        onDismiss();
    }

    private void showWaitingDialog(Bundle bundle) {
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        DialogUtils.showPcWaitingDialog(activity, bundle, this::onDismissDialogResult);
    }

    private void startPolling() {
        // Cancelling first keeps at most one Timer per presenter when ON_RESUME and a
        // start_offline reply both start polling.
        stopPolling();
        timer = new Timer();
        long initDelay = 500L;
        long period = 3000L;
        // With a 500 ms delay and a 3000 ms period, checks run at about 0.5 s, 3.5 s, 6.5 s and so
        // on, each only while state is CHECK.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (state == PresenterState.CHECK) {
                    // Runs on the Timer's own background thread, not the UI thread, and starts a
                    // new check_offline worker on each tick.
                    checkOffline();
                }
            }
        }, initDelay, period);
    }

    private void showCheckingDialog() {
        Bundle args = new Bundle(1);
        args.putString("Text", DocumentActions.getElbeTorMessage());
        fragment.getView().post(() -> showWaitingDialog(args));
    }

    private void onErrorDialogResult(Bundle data) {
        onDecline(data);
    }

    /**
     * Called after the request bundle is created and PC_ACTION is set, just before the worker
     * starts, so subclasses add their fields to the bundle field.
     */
    protected abstract void putRequestParams(String action);

    /**
     * SUCCESS, FAILED and CANCEL end the flow: onComplete and onRequestFailed ignore every reply
     * outside START and CHECK.
     */
    protected enum PresenterState {
        EMPTY,
        START,
        CHECK,
        SUCCESS,
        FAILED,
        CANCEL
    }

    protected void showCancelDialog() {
        String message = fragment.getString(R.string.pay_control_cancel_operation);
        Bundle args = new Bundle();
        args.putString("Title", fragment.getString(R.string.DialogCancel));
        DialogUtils.showTooltipWithCallback((AppCompatActivity) fragment.getActivity(),
                message, args, this::onCancelDialogResult);
    }

    protected void showProgressDialog() {
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) fragment.getActivity());
    }

    protected void startOffline() {
        setWorkerTag("start_offline");
        fragment.getView().setTag(workerTag);
        fragment.getView().setTag(R.id.PresenterObjectTag, this);
        bundle = new Bundle();
        bundle.putString("PC_ACTION", "start_offline");
        putRequestParams("start_offline");
        MBSClient.getInstance().getForegroundState().startWorker(fragment, workerTag, profile, requestCode, bundle);
    }

    @Override
    public void draw() {
        // Only a fresh presenter starts a request; a restored CHECK state just shows the checking
        // dialog again, and a restored START shows nothing.
        if (state == PresenterState.EMPTY) {
            state = PresenterState.START;
            showProgressDialog();
            startOffline();
        } else if (state == PresenterState.CHECK) {
            showCheckingDialog();
        }
    }

    @Override
    public void onRequestFailed(Bundle data) {
        if (state != PresenterState.START && state != PresenterState.CHECK) {
            return;
        }
        state = PresenterState.FAILED;
        DialogUtils.dismissWaitingDialog((AppCompatActivity) fragment.getActivity());
        hideProgressDialog();
        String errors = data.getString("Errors");
        Bundle tooltipArgs = new Bundle();
        tooltipArgs.putAll(data);
        tooltipArgs.putString("Title", fragment.getString(R.string.DialogCancel));
        DialogUtils.showTooltipWithCallback((AppCompatActivity) fragment.getActivity(), errors,
                tooltipArgs, this::onErrorDialogResult);
    }

    @Override
    public void onComplete(Bundle data) {
        if (state != PresenterState.START && state != PresenterState.CHECK) {
            return;
        }
        String action = data.getString("PC_ACTION");
        // PC_ACTION must be present, since a switch on a null String throws NullPointerException;
        // other values change nothing.
        switch (action) {
            case "start_offline":
                hideProgressDialog();
                state = PresenterState.CHECK;
                startPolling();
                showCheckingDialog();
                break;
            case "check_offline":
                boolean confirmed = data.getBoolean("ElbeTorConfirmed");
                boolean canceled = data.getBoolean("ElbeTorCanceled");
                // A reply with neither flag set keeps state CHECK, so the timer sends another
                // check_offline on its next tick. If both are set, confirmed wins.
                if (confirmed || canceled) {
                    state = confirmed ? PresenterState.SUCCESS : PresenterState.CANCEL;
                    DialogUtils.dismissWaitingDialog((AppCompatActivity) fragment.getActivity());
                    if (confirmed) {
                        onConfirm(data);
                    } else {
                        // After a cancel the timer keeps running until the cancel dialog leads to
                        // onDecline, but the CHECK guard in the task stops further checks at once.
                        showCancelDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfirm(Bundle data) {
        // This cancels the Timer thread; without it the thread keeps ticking, though the CHECK
        // guard skips the checks.
        stopPolling();
    }

    @Override
    public void onDecline(Bundle data) {
        stopPolling();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Polling stops on every pause and comes back on resume only in CHECK, so no check_offline
        // requests go out while the fragment is paused.
        switch (event) {
            case ON_RESUME:
                if (state == PresenterState.CHECK) {
                    startPolling();
                }
                break;
            case ON_PAUSE:
                stopPolling();
                break;
        }
    }

    @Override
    public void onDismiss() {
        stopPolling();
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("STATE", state);
    }

    protected void setWorkerTag(String action) {
        workerTag = DocumentActions.withUniqueId("com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker." + action);
    }

    protected void stopPolling() {
        if (timer != null) {
            timer.cancel();
        }
    }

    protected void checkOffline() {
        setWorkerTag("check_offline");
        fragment.getView().setTag(workerTag);
        fragment.getView().setTag(R.id.PresenterObjectTag, this);
        bundle = new Bundle();
        bundle.putString("PC_ACTION", "check_offline");
        putRequestParams("check_offline");
        MBSClient.getInstance().getForegroundState().startWorker(fragment, workerTag, profile, requestCode, bundle);
    }

    protected void hideProgressDialog() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) fragment.getActivity());
    }

}
