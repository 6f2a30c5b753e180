/*
 * Base strategy for a bind step that runs its work in a background worker and then reacts to the
 * worker's result. submit shows a confirmation dialog and starts the worker with the bundle from
 * createArgs, which subclasses extend. A result that carries "AuthType" makes onResult start a
 * follow-up request for that confirmation method. Any other result closes the dialog and goes to
 * the bind view, which moves the flow to the next step. Every request uses the host fragment,
 * client profile and BindActionType given to the constructor.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.ConfirmationMethod;

import callbacks.AuthActivityCallbacks;

public abstract class BindActionBase implements BindStrategy {
    protected BaseFragment host;
    protected int bindActionType;
    protected ClientProfile bindContext;
    public BindActionBase(BaseFragment host, ClientProfile bindContext, int bindActionType) {
        this.host = host;
        this.bindContext = bindContext;
        this.bindActionType = bindActionType;
    }

    /**
     * The worker name gets the PAY_CONTROL method suffix for "GET_ELBETOR_PROFILE" and the
     * CHOOSE_PROFILE suffix for any other action ID, so both profile fetches share this helper.
     */
    private void sendRequest(String actionID) {
        final String workerName = "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.1."
                + ("GET_ELBETOR_PROFILE".equals(actionID) ? ConfirmationMethod.PAY_CONTROL : ConfirmationMethod.CHOOSE_PROFILE);
        final Bundle args = new Bundle();
        args.putInt("BindActionType", bindActionType);
        args.putString("ActionID", actionID);
        MBSClient.getInstance().getForegroundState().startWorker(host, workerName, bindContext,92, args);
    }

    /**
     * Same request shape as sendRequest, fixed to the eToken method; the bind view later maps the
     * "REQUEST_ETOKEN_CODE" ActionID to step 4.
     */
    private void requestEtokenCode() {
        final String workerName = "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.1." + ConfirmationMethod.E_TOKEN;
        final Bundle args = new Bundle();
        args.putInt("BindActionType", bindActionType);
        args.putString("ActionID", "REQUEST_ETOKEN_CODE");
        MBSClient.getInstance().getForegroundState().startWorker(host, workerName, bindContext,92, args);
    }

    /**
     * SMS counterpart of requestEtokenCode; the bind view maps "REQUEST_SMS_CODE" to step 3.
     */
    private void requestSmsCode() {
        final String workerName = "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.1." + ConfirmationMethod.SMS;
        final Bundle args = new Bundle();
        args.putInt("BindActionType", bindActionType);
        args.putString("ActionID", "REQUEST_SMS_CODE");
        MBSClient.getInstance().getForegroundState().startWorker(host, workerName, bindContext,92, args);

    }

    @Override
    public void submit() {
        // The dialog stays up until a result without "AuthType" reaches onResult, or a subclass
        // error handler closes it.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) host.getActivity());
        MBSClient.getInstance().getForegroundState().startWorker(host, "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.1", bindContext, 92, createArgs());
    }

    /**
     * Subclasses call this first and then add an ActionID and their own keys to the bundle it
     * returns.
     */
    protected Bundle createArgs() {
        Bundle args = new Bundle();
        args.putInt("BindActionType", bindActionType);
        return args;
    }

    @Override
    public void onResult(Bundle result) {
        // A result with "AuthType" means the action still needs confirmation. A null value is
        // replaced by NONE because switching on a null enum throws NullPointerException. NONE
        // matches no case, so no request is sent.
        if (result.containsKey("AuthType")) {
            ConfirmationMethod authType = (ConfirmationMethod)result.getSerializable("AuthType");
            if ( authType == null){
                authType = ConfirmationMethod.NONE;
            }
            switch (authType) {
                case SMS:
                requestSmsCode();
                break;
                case E_TOKEN:
                requestEtokenCode();
                break;
                case CHOOSE_PROFILE:
                sendRequest("GET_CRYPTO_PROFILES");
                break;
                case PAY_CONTROL:
                sendRequest("GET_ELBETOR_PROFILE");
                break;
            }
        } else {
            // Only runs with a live activity: the dialog is closed and the result goes to
            // applyActionResult, which picks the next step from the result's ActionID.
            if (host.getActivity() != null) {
                DialogUtils.dismissConfirmationDialog((AppCompatActivity) host.getActivity());
                ((AuthActivityCallbacks)host.getActivity()).getBindView().applyActionResult(result);
            }
        }
    }

    @Override
    public void renderForm(ViewGroup target) {
        // The base form is empty; subclasses call this and then add their own views or dialogs.
        target.removeAllViews();
    }

    @Override
    public void saveState(Bundle resultData) {

    }
}
