/*
 * Asks for a password for each key passed in the PC_KEYS argument and confirms them all at once.
 * readArguments builds a state map from each entry's profile UID, and it must run before the
 * fields are built, because the field watchers and applyStateColors read that map. Each password
 * field is tagged with that UID so it can be found again with findViewWithTag; editing a field
 * resets its state, and the ready button is enabled only while every field holds at least six
 * characters. Ready submits every password and, if all are correct, returns the key list to the
 * listener; cancel returns null and false.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import listeners.ConfirmDialogResultListener;
import app.elbetor.keys.ElbeTorKeyEntry;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PasswordCheckDialog extends DialogFragment implements View.OnClickListener {

    private ArrayList<ElbeTorKeyEntry> keys;
    /**
     * Keyed by profile UID; entries sharing a UID share one state.
     */
    private Map<String, KeyState> keyStates;
    private AlertDialog dialog;
    private View dialogView;
    private ConfirmDialogResultListener listener;

    public void setListener(ConfirmDialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readArguments();
        dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_pckey_password, null);

        String text = getArguments().getString("Text", "");
        TextView warningText = dialogView.findViewById(R.id.warning_text);
        warningText.setText(text);

        populateKeyFields();
        setupButtons();

        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), R.style.BasicAlertDialog);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Blocks the back key and outside touches; the dialog closes itself from Ready, once all
        // keys are correct, or from Cancel.
        setCancelable(false);
        return dialog;
    }

    private enum KeyState {
        NOT_CHECKED,
        WRONG,
        CORRECT
    }

    // ─── Events ───

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ready is only clickable once updateReadyButton has found every field long enough.
        if (id == R.id.btn_ready) {
            verifyAllKeys();
        } else if (id == R.id.btn_cancel) {
            cancelDialog();
        }
    }

    // ─── UI setup ───

    /**
     * Add form fields with key's name and "password" fields
     * Use tag field with key's uid to distinguish UI's nodes from others
     */
    private void populateKeyFields() {
        ViewGroup container = dialogView.findViewById(R.id.passwords_list);
        for (int i = 0; i < keys.size(); i++) {
            ElbeTorKeyEntry key = keys.get(i);
            boolean isLast = i == keys.size() - 1;
            container.addView(createKeyField(key, isLast));
            // Colors each new field for its initial NOT_CHECKED state; this needs the field
            // already added to the container, as applyStateColors finds it by tag from the dialog
            // view.
            applyStateColors(key.getProfileUid());
        }
    }

    private View createKeyField(ElbeTorKeyEntry key, boolean isLast) {
        String name = key.getKey().getKeyName();
        String tag = key.getProfileUid();

        View layout = LayoutInflater.from(requireContext()).inflate(R.layout.pckey_password_layout, null);

        // Set tag on the input field (not the layout) to identify the key
        View passwordEdit = layout.findViewById(R.id.key_password);
        passwordEdit.setTag(tag);

        TextView keyName = layout.findViewById(R.id.key_name);
        keyName.setText(name);

        EditText editText = layout.findViewById(R.id.key_password);
        // The last field gets the Done IME action and the others Next, so the keyboard moves
        // through the fields in order.
        int imeOptions = isLast ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT;
        editText.setImeOptions(imeOptions);

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Any edit after a check drops the WRONG or CORRECT mark, so a stale color never
                // shows for changed text; colors are redrawn only when the state really changes.
                if (keyStates.get(tag) != KeyState.NOT_CHECKED) {
                    keyStates.put(tag, KeyState.NOT_CHECKED);
                    applyStateColors(tag);
                }
                updateReadyButton();
            }
        });

        return layout;
    }

    private void setupButtons() {
        Button readyButton = dialogView.findViewById(R.id.btn_ready);
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);

        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);

        readyButton.setText(R.string.ready);
        readyButton.setOnClickListener(this);

        // Sets the initial enabled state; the fields are empty at this point, so the button starts
        // disabled unless there are no keys.
        updateReadyButton();
    }

    private void updateReadyButton() {
        boolean allFilled = true;

        for (ElbeTorKeyEntry entry : keys) {
            EditText editText = dialogView.findViewWithTag(entry.getProfileUid());
            String password = editText.getText().toString();
            // Six characters is the minimum: with "12345" in any field the button stays disabled.
            // An empty key list leaves allFilled true.
            if (password.length() < 6) {
                allFilled = false;
                break;
            }
        }

        Button readyButton = dialogView.findViewById(R.id.btn_ready);
        readyButton.setEnabled(allFilled);
    }

    /**
     * Visualize key's state by passed tag.
     */
    private void applyStateColors(String tag) {
        KeyState state = keyStates.get(tag);
        StyledTextInputEditText passwordEdit = dialogView.findViewWithTag(tag);
        // The input layout is two levels above its edit text
        StyledTextInputLayout layout = (StyledTextInputLayout) passwordEdit.getParent().getParent();
        // Each state picks a pair: a string resource naming a theme color key and a color
        // resource, which the styled views take together.
        int password_stateColor_attr = 0;
        int password_stateColor_value = 0;
        switch (state) {
            case NOT_CHECKED:
                password_stateColor_attr = R.string.key_secondaryTextColor;
                password_stateColor_value = R.color.pckey_password_not_checked_color;
                break;
            case WRONG:
                password_stateColor_attr = R.string.key_negativeActionColor;
                password_stateColor_value = R.color.pckey_password_wrong_color;
                break;
            case CORRECT:
                password_stateColor_attr = R.string.key_positiveSumColor;
                password_stateColor_value = R.color.pckey_password_correct_color;
                break;
            default:
                return;
        }

        passwordEdit.setTextColorFromAttr(password_stateColor_attr, password_stateColor_value);
        passwordEdit.setBackgroundTints(R.string.key_inputAccentColor, R.color.input_accent_color, password_stateColor_attr, password_stateColor_value);
        layout.updatePasswordToggleColor(password_stateColor_attr, password_stateColor_value);
    }

    // ─── Logic ───

    /**
     * Check all keys, apply styles, and complete process if all are correct
     */
    private void verifyAllKeys() {
        boolean allCorrect = true;
        for (ElbeTorKeyEntry entry : keys) {
            checkKey(entry);
            // Colors are redrawn right after each check, so every field shows its result even when
            // an earlier key already failed.
            applyStateColors(entry.getProfileUid());
            if (allCorrect) {
                // State lookup is skipped once a key has failed; all keys are still checked
                KeyState state = keyStates.get(entry.getProfileUid());
                if (state != KeyState.CORRECT)
                    allCorrect = false;
            }
        }

        // With no keys the loop never clears allCorrect, so the dialog completes at once.
        if (allCorrect) {
            Keyboard.hideKeyboard(getActivity());
            dismiss();
            if (listener != null) {
                Bundle bundle = new Bundle();
                // The same list object is returned, so the listener sees the entries as updated by
                // checkKey.
                bundle.putSerializable("PC_KEYS", keys);
                listener.onConfirmDialogResult(bundle, true);
            }
        }
    }

    /**
     * Check password correctness and apply state to 'keyStates'
     */
    private void checkKey(ElbeTorKeyEntry entry) {
        // Find the EditText by tag
        EditText editText = dialogView.findViewWithTag(entry.getProfileUid());
        String password = editText.getText().toString();

        // The state is read by verifyAllKeys right after this returns, so a key counts as correct
        // only if submitPassword has called onSuccess by then.
        entry.getKey().submitPassword(password, new ErrorCallback() {
            @Override
            public void onSuccess() {
                // The entered password is stored on the entry through setName before the key is
                // marked CORRECT.
                entry.setName(password);
                keyStates.put(entry.getProfileUid(), KeyState.CORRECT);
            }

            @Override
            public void onError(ErrorMessage msg) {
                keyStates.put(entry.getProfileUid(), KeyState.WRONG);
            }
        });
    }

    private void readArguments() {
        keys = (ArrayList<ElbeTorKeyEntry>) getArguments().getSerializable("PC_KEYS");
        keyStates = new HashMap<>();
        for (ElbeTorKeyEntry key : keys) {
            // Every key starts as NOT_CHECKED, which afterTextChanged and applyStateColors rely on
            // to find a state for each UID.
            keyStates.put(key.getProfileUid(), KeyState.NOT_CHECKED);
        }
    }

    private void cancelDialog() {
        dismiss();
        if (listener != null) {
            // Cancelling reports no bundle and false, unlike success, which reports true with the
            // keys.
            listener.onConfirmDialogResult(null, false);
        }
    }

}
