/*
 * Runs the eToken step of a binding flow. renderForm fills the given container with a six-digit
 * PIN form and sets the app bar title. The code watcher calls submit once six characters are
 * entered. submit shows a confirmation dialog and starts a background worker with the profile UID,
 * code, sign parameters, bind type and name; the answer comes back through onResult, onError or
 * onAction. restoreProfiles or restoreState must fill the profile fields before renderForm,
 * because the label and the request read them.
 */
package com.valritix.mbcphone.widget.binding;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.DialogUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.styled.PinEditText;

import callbacks.ActionCallback;
import callbacks.AuthActivityCallbacks;

public class BindETokenPresenter implements BindStrategy, ActionCallback {

    @BindView(R.id.label_info)
    TextView labelInfo;
    @BindView(R.id.code)
    PinEditText codeView;

    private View rootView;

    /**
     * Sent as "AuthProfileUID" in the check request; restoreProfiles defaults it to an empty
     * string.
     */
    private String authProfileUid;
    /**
     * Latest text in the PIN field; onAction clears it to an empty string when a retry is allowed.
     */
    private String code;
    private String eTokenNumber;
    private Bundle signParams;
    private String bindName;

    private ClientProfile bindRequestTarget;
    /**
     * Only assigned in renderForm, so the watcher and onAction need renderForm to have run first.
     */
    private InputMethodManager inputMethodManager;
    private BaseFragment hostFragment;

    /**
     * Passed through unchanged as "BindActionType" in every request.
     */
    private int bindActionType;

    public BindETokenPresenter(BaseFragment baseFragment, ClientProfile bindRequestTarget, int bindActionType) {
        this.hostFragment = baseFragment;
        this.bindRequestTarget = bindRequestTarget;
        this.bindActionType = bindActionType;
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
            // Each edit copies the whole text, and only a length of exactly 6 submits: typing the
            // sixth digit of 123456 fires submit once, while deleting back to five digits does
            // nothing.
            code = s.toString();
            if (code.length() == 6) {
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                submit();
            }
        }
    };

    @Override
    public void submit() {
        // The dialog opened here is dismissed by onResult or onError when the worker answers.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) hostFragment.getActivity());

        Bundle args = new Bundle();
        args.putString("ActionID", "CHECK_ETOKEN_CODE");
        args.putString("AuthProfileUID", authProfileUid);
        args.putString("CODE", code);
        args.putBundle("SIGN_PARAMS", signParams);
        args.putInt("BindActionType", bindActionType);
        args.putString("BindName", bindName);

        // Starts the worker named by the string, with this fragment as host and bindRequestTarget
        // as the subject; the response arrives later through the ActionCallback methods.
        MBSClient.getInstance().
                getForegroundState().
                startWorker(hostFragment,
                        "com.valritix.mbcphone.threads.worker.BindActionsDataWorker.4",
                        bindRequestTarget,
                        92, args);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // Each key is read only if present, so a null bundle or a missing key leaves the current
        // value, for example one set by restoreProfiles.
        if (savedInstanceState != null && savedInstanceState.containsKey("AuthProfileUID")) {
            authProfileUid = savedInstanceState.getString("AuthProfileUID");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ETOKEN_NUMBER")) {
            eTokenNumber = savedInstanceState.getString("ETOKEN_NUMBER");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("CODE")) {
            code = savedInstanceState.getString("CODE");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("SIGN_PARAMS")) {
            signParams = savedInstanceState.getBundle("SIGN_PARAMS");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("BindName")) {
            bindName = savedInstanceState.getString("BindName");
        }
    }

    @Override
    public void onAction(@NonNull Bundle args) {
        // A detached fragment has no activity to update, so the callback is ignored.
        if (hostFragment.getActivity() == null) {
            return;
        }
        // A missing AttemptsLeft counts as 0. With attempts left, for example 2, the code and the
        // field are cleared and the keyboard is reopened for a retry; with 0 the activity's bind
        // view closes the flow.
        int attemptsLeft = args.getInt("AttemptsLeft", 0);
        if (attemptsLeft > 0) {
            code = "";
            ((EditText) rootView.findViewById(R.id.code)).setText("");
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            ((AuthActivityCallbacks) hostFragment.getActivity()).getBindView().closeFlow();
        }
    }

    @Override
    public void onError(@NonNull Bundle args) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) hostFragment.getActivity());

        // With attempts left, the localized wrong-code text is formatted with the count, so 2
        // becomes "2"; at 0 or when absent, the Errors text from args is shown instead.
        int attempts = args.getInt("AttemptsLeft", 0);
        String errorMessage;
        if (attempts > 0) {
            errorMessage = String.format(hostFragment.getString(R.string.ExtAuthWrongCodeError),
                    String.valueOf(attempts));
        } else {
            errorMessage = args.getString("Errors");
        }
        DialogUtils.showTooltipWithCallback((AppCompatActivity) hostFragment.getActivity(), errorMessage, args, this);
    }

    @Override
    public void restoreProfiles(@NonNull Bundle args) {
        // The UID and the eToken number default to empty strings; signParams and bindName stay
        // null when their keys are absent.
        authProfileUid = args.getString("AuthProfileUID", "");
        eTokenNumber = args.getString("ETOKEN_NUMBER", "");
        signParams = args.getBundle("SIGN_PARAMS");
        bindName = args.getString("BindName");
    }

    @Override
    public void onResult(@NonNull Bundle args) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        // The dialog from submit is closed before the full result bundle is handed to the
        // activity's bind view.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) hostFragment.getActivity());

        ((AuthActivityCallbacks) hostFragment.getActivity()).getBindView().onSuccess(args);
    }

    @Override
    public void renderForm(ViewGroup parentView) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        // The container is cleared, so a second render replaces the form instead of stacking a new
        // one on top.
        parentView.removeAllViews();

        rootView = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.bind_etoken_layout, parentView, false);
        // Must come before labelInfo and codeView are used below; both are null until bound.
        ButterKnife.bind(this, rootView);
        parentView.addView(rootView);

        View appBar = hostFragment.getActivity().findViewById(R.id.appbar);
        ((TextView) appBar.findViewById(com.valritix.mbcphone.siab.R.id.title)).setText(R.string.enter_code);
        appBar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) (hostFragment.getActivity())).getSupportActionBar().show();

        // The eToken number is placed into the localized label, and any saved digits are put back
        // into the field.
        labelInfo.setText(hostFragment.getString(R.string.etoken_device, eTokenNumber));
        codeView.setText(code);
        codeView.setPinsCount(6);
        // The listener is attached after setText, so restoring six saved digits does not fire the
        // watcher and resubmit them.
        codeView.addTextChangedListener(codeWatcher);
        hostFragment.getActivity().findViewById(androidx.biometric.R.id.content).setVisibility(View.VISIBLE);

        // Show keyboard
        inputMethodManager = (InputMethodManager) hostFragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        codeView.requestFocus();
    }

    @Override
    public void saveState(@NonNull Bundle outState) {
        // These keys match the ones restoreState reads, including the eToken number, so a
        // recreated form can show its label again.
        outState.putString("AuthProfileUID", authProfileUid);
        outState.putString("ETOKEN_NUMBER", eTokenNumber);
        outState.putString("CODE", code);
        outState.putBundle("SIGN_PARAMS", signParams);
        outState.putString("BindName", bindName);
    }

}
