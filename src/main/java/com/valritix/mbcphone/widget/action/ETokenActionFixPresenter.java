/*
 * Drives a one-screen flow for confirming an action with a six-digit code from an e-token device,
 * kept as a small state machine in the state field. The host calls setArguments and then draw,
 * which inflates the code screen and binds the views. After that it calls start, which moves to
 * ENTER_CODE and opens the keyboard. A full code or an editor action sends the code, with a copy
 * of the arguments, to a background action and enters CHECK; showResult then turns the reply into
 * success, an attempts error or a failure. Error dialogs return through handleErrorState, and
 * saveState and restoreState carry the state, error text and typed code across recreation.
 */
package com.valritix.mbcphone.widget.action;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.valritix.mbcphone.view.styled.PinEditText;

public class ETokenActionFixPresenter implements ActionView, LifecycleEventObserver {

    @BindView(R.id.code)
    PinEditText codeView;

    @BindView(R.id.label_info)
    TextView labelInfo;

    /**
     * Submits whatever has been typed so far, even if it is shorter than six digits. Returning
     * false leaves the event unconsumed, so the view's default editor-action handling still runs.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            enteredCode = v.getText().toString();
            inputMethodManager.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
            showProgressOnUiThread();
            submitCode();
            return false;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Auto-submits once exactly six characters are present, for example when the sixth digit
        // of "123456" is typed. When the field is cleared after an attempts error, the length is 0
        // and nothing is submitted.
        @Override
        public void afterTextChanged(Editable s) {
            enteredCode = s.toString();

            final int MAX_LENGTH = 6;
            if (enteredCode.length() == MAX_LENGTH) {
                inputMethodManager.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
                showProgressOnUiThread();
                submitCode();
            }
        }
    };

    private final AppCompatActivity activity;
    private ActionView.ActionViewListener listener;
    private Bundle arguments;

    /**
     * Volatile, so a write made on one thread is seen by the UI-thread runnables and callbacks
     * that switch on it.
     */
    private volatile ETokenState state;
    private String errors;
    private String enteredCode;
    private InputMethodManager inputMethodManager;

    /**
     * Only restores the saved fields; no view is touched until draw binds them.
     */
    public ETokenActionFixPresenter(AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        restoreState(savedInstanceState);
    }

    /**
     * Needs codeView and inputMethodManager to be set by showCodeScreen first, because
     * requestCodeFocusLater and showKeyboard dereference them.
     */
    private void startCode() {
        state = ETokenState.ENTER_CODE;

        requestCodeFocusLater();
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    /**
     * Callback of the error dialog. A failure, or a wrong code with tries left, returns to code
     * entry and re-inflates the screen when the views were never bound, as after recreation, where
     * draw only showed the dialog. With no tries left, the listener is told the flow finished. The
     * dialogOptions bundle is not read.
     */
    private void handleErrorState(Bundle dialogOptions) {
        switch (state) {
            case FAILED:
            case ERROR_ATTEMPTS_LEFT:
                state = ETokenState.ENTER_CODE;
                if (codeView == null) {
                    showCodeScreen();
                }
                requestCodeFocusLater();
                break;
            case ERROR_ATTEMPTS_OVER:
                if (listener != null) {
                    listener.onFinished(PaymentFormatUtils.isSubsidiaryMode());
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
     * Posts to the view's message queue, so showKeyboard runs after the current UI work instead of
     * inside it.
     */
    private void requestCodeFocusLater() {
        codeView.post(this::showKeyboard);
    }

    /**
     * Sets CHECK before starting the action, because showResult ignores every other state. The
     * CONFIRM_STEP key only selects the action code and the worker name; the worker bundle copies
     * all arguments and adds the auth type and the entered code under "CODE".
     */
    private void submitCode() {
        state = ETokenState.CHECK;

        final boolean confirmationStep = arguments.containsKey("CONFIRM_STEP");

        final int actionCode = confirmationStep
                ? 157
                : 66;

        final String workerName = DocumentActions.withUniqueId(
                confirmationStep
                        ? "com.valritix.mbcphone.threads.worker.ConfirmActionsDataWorker."
                        : "com.valritix.mbcphone.threads.worker.SignEtokenDataWorker."
        );

        final Bundle workerBundle = new Bundle();
        workerBundle.putAll(arguments);
        workerBundle.putSerializable("AuthType", ConfirmationMethod.E_TOKEN);
        workerBundle.putString("CODE", enteredCode);

        final MBSClient app = MBSClient.getInstance();
        app.getWidgetActions().startAction(
                actionCode,
                workerName,
                workerBundle
        );
    }

    /**
     * Replaces the contents of the data container with the code layout and binds codeView and
     * labelInfo into this object; each call rebinds them to fresh views. A missing ETOKEN_NUMBER
     * argument shows an empty device name.
     */
    private void showCodeScreen() {
        final ViewGroup data = activity.findViewById(R.id.data);
        data.removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.sign_etoken_layout, data, true);
        ButterKnife.bind(this, data);

        final TextView appBarTitle = activity.findViewById(R.id.appbar).findViewById(R.id.title);
        appBarTitle.setText(activity.getString(R.string.enter_code));
        activity.findViewById(R.id.appbar).setVisibility(View.VISIBLE);
        activity.getSupportActionBar().show();

        final String deviceName = arguments.getString("ETOKEN_NUMBER", "");
        labelInfo.setText(activity.getString(R.string.etoken_device, deviceName));

        codeView.setText(enteredCode);
        // Six pins, matching the length at which the text watcher auto-submits.
        codeView.setPinsCount(6);
        codeView.setOnEditorActionListener(editorActionListener);
        codeView.addTextChangedListener(textWatcher);

        activity.findViewById(androidx.biometric.R.id.content).setVisibility(View.VISIBLE);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void hideProgressOnUiThread() {
        activity.runOnUiThread(this::hideProgress);
    }

    /**
     * A null bundle means a fresh start in EMPTY with no error and no code. Otherwise the three
     * keys written by saveState are read back, and absent Errors or CODE entries read as null.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = savedInstanceState != null
                ? (ETokenState) savedInstanceState.getSerializable("STATE")
                : ETokenState.EMPTY;

        errors = savedInstanceState != null
                ? savedInstanceState.getString("Errors")
                : null;

        enteredCode = savedInstanceState != null
                ? savedInstanceState.getString("CODE")
                : null;
    }

    /**
     * Forces the soft keyboard open, then moves focus to the code field.
     */
    private void showKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        codeView.requestFocus();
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
        // Renders what the current state needs, so it can be replayed after recreation. Entry
        // states inflate the code screen, CHECK shows the progress dialog again, and error states
        // reshow the stored error text; SUCCESS draws nothing.
        switch (state) {
            case ENTER_CODE:
            case EMPTY:
                showCodeScreen();
                break;
            case CHECK:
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
        // Acts only in CHECK, so a late or repeated result is ignored. For example, a successful
        // reply with AttemptsLeft 2 gives ERROR_ATTEMPTS_LEFT and a wrong-code message quoting
        // "2", while AttemptsLeft 0 or below gives ERROR_ATTEMPTS_OVER. A successful reply without
        // that key is passed on as extras.
        switch (state) {
            case CHECK: {
                hideProgressOnUiThread();

                if (result.isSuccess()) {
                    final Bundle resultData = (Bundle) result.getData();

                    if (resultData.containsKey("AttemptsLeft")) {
                        final int attemptsLeft = resultData.getInt("AttemptsLeft", 0);

                        state = attemptsLeft > 0 ?
                                ETokenState.ERROR_ATTEMPTS_LEFT :
                                ETokenState.ERROR_ATTEMPTS_OVER;

                        errors = attemptsLeft > 0
                                ? activity.getString(R.string.ExtAuthWrongCodeError, String.valueOf(attemptsLeft))
                                : activity.getString(R.string.ExtAuthNoAttemptsError1);

                        showErrorDialogOnUiThread();

                        // Leaves the field empty for the retry; a length of 0 does not trigger the
                        // watcher's submit.
                        codeView.setText("");
                    } else {
                        state = ETokenState.SUCCESS;
                        if (listener != null) {
                            listener.onExtrasReady(resultData);
                        }
                    }
                } else {
                    state = ETokenState.FAILED;

                    // The error text comes from the error bundle's "Errors" entry and is kept so
                    // that saveState can persist it.
                    errors = result.getErrorBundle().getString("Errors");
                    showErrorDialogOnUiThread();
                }
                break;
            }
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
        // Reopens the keyboard on return to the foreground while the flow is still waiting for a
        // code.
        if (event == Lifecycle.Event.ON_RESUME) {
            if (state == ETokenState.ENTER_CODE) {
                requestCodeFocusLater();
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Errors is written only when it is set, while CODE is always written, possibly as null.
        outState.putSerializable("STATE", state);

        if (errors != null) {
            outState.putString("Errors", errors);
        }

        outState.putString("CODE", enteredCode);
    }

    /**
     * States of the flow. SUCCESS is set once the extras are handed over and has no drawing or
     * result handling of its own.
     */
    private enum ETokenState {
        EMPTY,
        ENTER_CODE,
        CHECK,
        ERROR_ATTEMPTS_LEFT,
        ERROR_ATTEMPTS_OVER,
        SUCCESS,
        FAILED
    }

    @Override
    public void release() {
        // Unregisters this presenter from the activity's lifecycle events.
        activity.getLifecycle().removeObserver(this);
    }
}
