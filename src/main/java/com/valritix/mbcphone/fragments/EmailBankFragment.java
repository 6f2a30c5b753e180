/*
 * Collects an email address, subject and message, and submits them through a worker started on the
 * foreground client state. One shared TextWatcher enables the send button only when all three
 * fields hold text. A layout listener on the activity root hides the button while the soft
 * keyboard is open. Sending opens a confirmation dialog and passes this fragment to startWorker,
 * and the outcome arrives in onRequestDone or onRequestFailed, which close that dialog. On
 * success, the result dialog calls back into onAction, which finishes the activity.
 */
package com.valritix.mbcphone.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;
import com.google.android.material.textfield.TextInputLayout;

import app.util.DialogUtils;
import callbacks.ActionCallback;
import callbacks.ActivityStateHolder;
import callbacks.DictionaryDataSaver;

public class EmailBankFragment extends BaseFragment implements View.OnClickListener,
        DictionaryDataSaver,
        ActionCallback {
    private ClientProfile profile;

    private EditText emailField;
    private EditText subjectField;
    private EditText messageField;
    private TextView sendButton;

    private View keyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * One watcher is attached to all three fields, so an edit in any of them re-evaluates whether
     * the send button is enabled.
     */
    private final TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            sendButton.setEnabled(isFormFilled());
        }
    };

    /**
     * TextUtils.isEmpty only checks for null or zero length, so a field holding just spaces, such
     * as "  " of length 2, counts as filled.
     */
    private boolean isFormFilled() {
        return !TextUtils.isEmpty(emailField.getText().toString()) &&
               !TextUtils.isEmpty(subjectField.getText().toString()) &&
               !TextUtils.isEmpty(messageField.getText().toString());
    }

    private void updateSendButtonVisibility(View rootView) {
        if (getActivity() != null) {
            // This runs on every global layout of the activity root, so the button is hidden while
            // Keyboard.isKeyboardOpen reports true and shown again when it reports false.
            sendButton.setVisibility((Keyboard.isKeyboardOpen(rootView)) ? View.GONE : View.VISIBLE);
        }
    }

    private void sendEmail() {
        if (getActivity() == null)
            return;

        // The confirmation dialog opened here stays up until onRequestDone or onRequestFailed
        // dismisses it.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity)getActivity());

        // The keys Email, Title and Text carry the three field values to the worker.
        Bundle data = new Bundle();
        data.putString("Email", emailField.getText().toString());
        data.putString("Title", subjectField.getText().toString());
        data.putString("Text", messageField.getText().toString());

        // setTag(Object) and setTag(int, Object) use separate slots, so the button keeps both the
        // worker name and the fragment reference.
        sendButton.setTag("com.valritix.mbcphone.threads.worker.EmailBankDataWorker.");
        sendButton.setTag(R.id.PresenterObjectTag, this);

        // The fragment passes itself as the first argument, along with the same worker name that
        // was stored in the tag.
        MBSClient.getInstance().getForegroundState().startWorker(
                this,
                "com.valritix.mbcphone.threads.worker.EmailBankDataWorker.",
                profile,
                128,
                data);
    }

    /*
     * Binds animated edit field widgets
     */
    @SuppressLint("CutPasteId")
    private void bindFields() {
        View fieldView;
        TextInputLayout inputLayout;

        // User email
        fieldView = rootView.findViewById(R.id.field_user_email);
        // Each field is an included layout with the same child ids, so lookups go through
        // fieldView; this is why CutPasteId is suppressed.
        inputLayout = fieldView.findViewById(R.id.inputLayout);

        emailField = fieldView.findViewById(R.id.fieldValue);
        inputLayout.setHint(getString(R.string.your_email));
        emailField.setSingleLine();
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The session email is set before the watcher is attached, because attaching first would
        // fire afterTextChanged while sendButton is still unassigned.
        emailField.setText(profile.getSession().getEmail());
        emailField.addTextChangedListener(emailTextWatcher);

        // Subject
        fieldView = rootView.findViewById(R.id.field_subject);
        inputLayout = fieldView.findViewById(R.id.inputLayout);

        subjectField = fieldView.findViewById(R.id.fieldValue);
        inputLayout.setHint(getString(R.string.email_subject));
        subjectField.setSingleLine();
        subjectField.addTextChangedListener(emailTextWatcher);

        // Message
        fieldView = rootView.findViewById(R.id.field_message);
        inputLayout = fieldView.findViewById(R.id.inputLayout);

        messageField = fieldView.findViewById(R.id.fieldValue);
        inputLayout.setHint(getString(R.string.message));
        messageField.addTextChangedListener(emailTextWatcher);

        // Send button
        sendButton = rootView.findViewById(R.id.actionButton);
        sendButton.setText(getString(R.string.send_email));
        // This sets the initial state, because the prefilled email did not go through the watcher.
        sendButton.setEnabled(isFormFilled());
        sendButton.setOnClickListener(this);

        if (getActivity() != null) {
            // Monitor soft keyboard visibility
            final View activityRootView = getActivity().findViewById(R.id.activityRoot);
            // The root view and listener are kept in fields so that onDestroyView can remove the
            // listener from the activity's view tree, which outlives this fragment's view.
            keyboardRootView = activityRootView;
            keyboardLayoutListener = () -> updateSendButtonVisibility(activityRootView);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        if (keyboardRootView != null && keyboardLayoutListener != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        // Clearing both fields keeps a repeated onDestroyView from removing the listener twice.
        keyboardRootView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must implement ActivityStateHolder; when it asks to skip setup, no view,
        // profile or fields are created.
        if (((ActivityStateHolder) getActivity()).shouldSkipSetup())
            return null;

        rootView = inflater.inflate(R.layout.fragment_email_bank, container, false);

        // profile must be set before bindFields, which reads the session email from it; sendEmail
        // later passes it to the worker.
        profile = MBSClient.getInstance()
                .getForegroundState()
                .getProfile();

        bindFields();
        return rootView;
    }

    @Override
    public void onAction(Bundle data) {
        // The success dialog is given this fragment as its ActionCallback, and this handler
        // finishes the host activity.
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionButton) {
            sendEmail();
        }
    }

    /**
     * Notifies listener that request has been successfully done.
     *
     * @param requestData request data
     * @param responseData data resulted or changed after request execution
     */
    @Override
    public void onRequestDone(Bundle requestData, Object responseData) {
        // Results arriving when getActivity() is null are ignored.
        if (getActivity() == null) {
            return;
        }

        DialogUtils.dismissConfirmationDialog((AppCompatActivity) getActivity());
        DialogUtils.showActionDoneDialog(getActivity(),
                                         getString(R.string.email_bank_send_success),
                                         getString(R.string.we_will_contact_you),
                                         getString(R.string.DialogDone),
                                         true,
                                         this, null);
    }

    /**
     * Notifies listener that request has been failed.
     *
     * @param requestData request data
     * @param errorCode occurred error code
     * @param errorMessage error message
     */
    @Override
    public void onRequestFailed(Bundle requestData, String errorCode, String errorMessage) {
        if (getActivity() == null) {
            return;
        }

        DialogUtils.dismissConfirmationDialog((AppCompatActivity) getActivity());
        // The tooltip shows errorCode once the confirmation dialog has been closed.
        DialogUtils.showTooltip((AppCompatActivity) getActivity(), errorCode);
    }
}
