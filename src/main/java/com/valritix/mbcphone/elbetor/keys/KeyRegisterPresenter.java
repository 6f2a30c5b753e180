/*
 * Runs a numbered key-registration wizard for one KeyBase key, keeping the current step in `step`
 * and the outcome in `state`. `advanceStep` chains three calls: `computeNextStep` picks the
 * following step, `showStepView` inflates that step's form or shows a wait prompt, and
 * `dispatchStep` starts that step's SDK call or worker. Asynchronous results (the key list, the
 * worker's `onComplete`, the scan callbacks) call `advanceStep` themselves. Input steps move on
 * only when Next runs `submitStep`. Every collected value is written by `saveState` and read back
 * by `restoreState`, and nothing starts until `attachView` runs with a key present.
 */
package com.valritix.mbcphone.elbetor.keys;

import app.util.DialogUtils;
import app.util.FieldUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import app.account.PaymentFormatUtils;
import listeners.DialogDismissHelper;
import listeners.DictionaryListener;
import app.elbetor.FingerprintLoginManager;
import app.elbetor.FingerprintPrefs;
import app.elbetor.ScreenCallbacks;
import app.elbetor.messages.ApiError;
import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.KeyArrayCallback;
import app.elbetor.messages.ScanCallback;
import app.ui2.InputFieldFilter;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.FieldType;
import com.valritix.mbcphone.view.Keyboard;
import com.altatro.elbetor.sdk.KeyBase;
import com.altatro.elbetor.sdk.KeyInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyRegisterPresenter implements FingerprintLoginManager.SingleKeyListener, ScreenCallbacks, DictionaryListener {
    /*
     * Registration steps:
     * 1 load existing keys
     * 2 enter activation code (conditional)
     * 3 run the check_key worker
     * 4 show key info
     * 5 register fingerprint (conditional)
     * 6 register public key
     * 7 enter name, protection type and passwords
     *
     * On failure the error message is shown and the activity finishes,
     * on completion the success message is shown.
     */
    private enum KeyRegisterState {
        /**
         * EMPTY means the flow has not started, IN_PROCESS means it is running, and COMPLETE or
         * FAILED are final. In a final state `attachView` re-shows the closing message and
         * `onMessageDismissed` finishes the activity.
         */
        EMPTY, IN_PROCESS, COMPLETE, FAILED
    }

    /**
     * Prompts for a fingerprint when FINGERPRINT protection is chosen and reports back through
     * `onSuccess` and `onCancel`.
     */
    private final FingerprintLoginManager fingerprintAuth;
    /**
     * Holds the `elapsedRealtime` of the last Next click that was accepted; `onNextClicked` uses
     * it to debounce.
     */
    private long lastClickTime = 0L;

    private AppCompatActivity activity;
    private InputMethodManager im;
    private NestedScrollView stepContainer;
    /**
     * Current wizard step, from 1 to 7. Steps 1, 3, 5 and 6 run actions in `dispatchStep`, and
     * steps 2, 4 and 7 show forms in `showStepView`.
     */
    private int step;
    private volatile KeyRegisterState state;
    private KeyBase key;
    private String errorMessage;
    private String keyName;
    /**
     * This is the secret passed to `key.store`. It is the typed text for USER_PASSWORD, the key's
     * user id for WITHOUT_PASSWORD, and the value from `onSuccess` for FINGERPRINT.
     */
    private String password;
    // replaced key is set when one of the existing keys has the same id as the new key
    // replaced key is reset when the old key has been deleted
    private KeyInfo replacedKey;
    /**
     * Stays null until a value is picked from the protection-type dictionary, and `onCancel` sets
     * it back to null.
     */
    private ElbeTorManager.AuthMethod protectionType;
    private String activationCode;
    private String secondPassword;
    /**
     * Filled at step 1. `findReplacedKey` and `isKeyNameUsed` both scan it.
     */
    private ArrayList<KeyInfo> existingKeys;
    private final FingerprintPrefs fingerprintStore;

    /**
     * The prompt reason string is fixed at construction, and the bundle is null on a first start.
     */
    public KeyRegisterPresenter(AppCompatActivity appCompatActivity, Bundle bundle) {
        this.activity = appCompatActivity;
        String reason = appCompatActivity.getString(R.string.pc_fingerprint_add_key_text);
        this.fingerprintAuth = new FingerprintLoginManager(appCompatActivity, reason);
        this.fingerprintStore = new FingerprintPrefs(appCompatActivity);
        restoreState(bundle);
    }

    private void restoreState(Bundle bundle) {
        // Without a saved bundle the wizard starts in EMPTY at step 1 with an empty error message.
        // Every other field becomes null when its bundle entry is absent.
        this.state = bundle != null ? (KeyRegisterState) bundle.getSerializable("STATE") : KeyRegisterState.EMPTY;

        this.step = bundle != null && bundle.containsKey("PC_REGISTER_KEY_STEP")
                ? bundle.getInt("PC_REGISTER_KEY_STEP") : 1;

        this.key = bundle != null && bundle.containsKey("PC_KEY")
                ? (KeyBase) bundle.getSerializable("PC_KEY") : null;

        this.errorMessage = bundle != null && bundle.containsKey("Errors")
                ? bundle.getString("Errors") : "";

        this.keyName = bundle != null && bundle.containsKey("PC_KEY_NAME")
                ? bundle.getString("PC_KEY_NAME") : null;

        this.password = bundle != null && bundle.containsKey("PC_KEY_PASSWORD")
                ? bundle.getString("PC_KEY_PASSWORD") : null;

        this.replacedKey = bundle != null && bundle.containsKey("PC_REPLACED_KEY_INFO")
                ? (KeyInfo) bundle.getSerializable("PC_REPLACED_KEY_INFO") : null;

        this.protectionType = bundle != null && bundle.containsKey("PC_KEY_PROTECTION_TYPE")
                ? (ElbeTorManager.AuthMethod) bundle.getSerializable("PC_KEY_PROTECTION_TYPE") : null;

        this.activationCode = bundle != null && bundle.containsKey("PC_KEY_ACTIVATION_CODE")
                ? bundle.getString("PC_KEY_ACTIVATION_CODE") : null;

        this.secondPassword = bundle != null && bundle.containsKey("PC_KEY_PASSWORD_2")
                ? bundle.getString("PC_KEY_PASSWORD_2") : null;

        this.existingKeys = bundle != null && bundle.containsKey("PC_KEYS")
                ? (ArrayList<KeyInfo>) bundle.getSerializable("PC_KEYS") : null;
    }

    /**
     * Does nothing until a key is present, either from `setKey` or restored from the bundle. In
     * that case `im`, `stepContainer` and the listeners also stay unset.
     */
    public void attachView() {
        if (key == null)
            return;

        this.im = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.stepContainer = this.activity.findViewById(R.id.stepContainer);
        // After recreation a final state only re-shows its message. Any other state, including a
        // restored IN_PROCESS, rebuilds the current step's view and re-runs its action; for
        // example, a restore at step 5 calls `registerFingerprint` again.
        switch (state) {
            case COMPLETE:
                showCompleteMessage();
                break;

            case FAILED:
                showErrorMessage();
                break;

            case EMPTY:
            default:
                state = KeyRegisterState.IN_PROCESS;
                showStepView();
                dispatchStep();
                break;
        }

        // Re-position the "next" button when the layout or the scroll position changes
        final View activityRoot = this.activity.findViewById(R.id.activityRoot);
        final View nextStepButton = this.activity.findViewById(R.id.nextStepButton);

        // The margin is read once, before any repositioning, and the same value is handed to every
        // later adjustment.
        int bottomMarginNextButton = ((RelativeLayout.LayoutParams) nextStepButton.getLayoutParams()).bottomMargin;

        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> adjustKeyboardPosition(activityRoot, nextStepButton, bottomMarginNextButton));

        stepContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrolX, int oldScrolY) {
                adjustKeyboardPosition(activityRoot, nextStepButton, bottomMarginNextButton);
            }
        });

        // Next goes through `onNextClicked` so that fast repeated taps submit a step only once.
        nextStepButton.setOnClickListener(this::onNextClicked);
    }

    private void adjustKeyboardPosition(View activityRoot, View nextStepButton, int bottomMarginNextButton) {
        Keyboard.adjustScrollViewPosition(activityRoot, stepContainer, nextStepButton, bottomMarginNextButton);
    }

    /**
     * Writes the same keys that `restoreState` reads. Null fields are left out, so they come back
     * as null.
     */
    public void saveState(Bundle bundle) {
        bundle.putInt("PC_REGISTER_KEY_STEP", step);
        bundle.putSerializable("STATE", state);
        bundle.putString("Errors", errorMessage);

        if (key != null) {
            bundle.putSerializable("PC_KEY", key);
        }
        if (keyName != null) {
            bundle.putString("PC_KEY_NAME", keyName);
        }
        if (password != null) {
            bundle.putString("PC_KEY_PASSWORD", password);
        }
        if (replacedKey != null) {
            bundle.putSerializable("PC_REPLACED_KEY_INFO", replacedKey);
        }
        if (protectionType != null) {
            bundle.putSerializable("PC_KEY_PROTECTION_TYPE", protectionType);
        }
        if (activationCode != null) {
            bundle.putString("PC_KEY_ACTIVATION_CODE", activationCode);
        }
        if (secondPassword != null) {
            bundle.putString("PC_KEY_PASSWORD_2", secondPassword);
        }
        if (existingKeys != null) {
            bundle.putSerializable("PC_KEYS", existingKeys);
        }
    }

    /**
     * Must be called before `attachView` on a first start, because `attachView` returns early
     * while the key is null.
     */
    public void setKey(KeyBase key) {
        this.key = key;
    }

    /**
     * Ends the wizard as FAILED, taking the message text from the bundle's "Errors" entry.
     */
    @Override
    public void onRequestFailed(Bundle bundle) {
        state = KeyRegisterState.FAILED;
        errorMessage = bundle.getString("Errors");
        showErrorMessage();
    }

    /**
     * Moves on from the current step. In this class, step 3 (the check_key worker) has no other
     * way forward.
     */
    @Override
    public void onComplete(Bundle bundle) {
        advanceStep();
    }

    /**
     * Keeping the fingerprint result here also means `validateProtectionType` passes and
     * `bindProtectionViews` will not prompt again.
     */
    @Override
    public void onSuccess(String password) {
        this.password = password;
        DialogUtils.showTooltip(activity, this.activity.getString(R.string.pckey_register_fingerprint_recognized));
    }

    /**
     * Clearing the type forces a new choice, so submitting step 7 now fails with the
     * empty-protection-type message.
     */
    @Override
    public void onCancel() {
        protectionType = null;
        EditText editText = this.stepContainer.findViewById(R.id.protection_type);
        editText.setText("");
    }

    /**
     * `valueOf` throws IllegalArgumentException if "Value" is not an AuthMethod name. Both secrets
     * are reset so the old ones are not reused: a password typed earlier would otherwise make
     * `bindProtectionViews` skip the fingerprint prompt after switching to FINGERPRINT.
     */
    @Override
    public void onDictionaryClosed(Bundle bundle) {
        ContentValues selected = bundle.getParcelable("DictionaryItemData");
        protectionType = ElbeTorManager.AuthMethod.valueOf(selected.getAsString("Value"));
        password = null;
        secondPassword = null;
        bindProtectionViews();
    }

    @Override
    public void onDictionaryDismissed(Bundle bundle) {
        DialogDismissHelper.onDictionaryDismissed(this, bundle);
    }

    // Only the protection type dictionary is opened here; there are no form fields to hear.
    @Override
    public void onCallDatePicker(View view) {
    }

    @Override
    public void onCallDictionary(View view) {
    }

    @Override
    public void onChange(View view) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSelectDate(Bundle bundle) {
    }

    /**
     * Step 1. The fetched list replaces any restored one. A key with the same user id leads to the
     * replace dialog; otherwise the wizard advances straight away.
     */
    private void loadExistingKeys() {
        MBSClient.getInstance().getElbeTor().getElbeTor().getKeys(new KeyArrayCallback() {
            @Override
            public void onEntries(KeyInfo[] keys) {
                existingKeys = new ArrayList<>(Arrays.asList(keys));
                if (findReplacedKey()) {
                    confirmReplaceKey();
                } else {
                    advanceStep();
                }
            }
        });
    }

    /**
     * Step 3. It starts a worker and does not advance by itself; the wizard continues in
     * `onComplete`, or stops in `onRequestFailed`.
     */
    private void runCheckKeyWorker() {
        final ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        // The cast and `requireView` throw if the fragment found under that container id is not a
        // BaseFragment or has no view.
        final BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager()
                .findFragmentById(androidx.biometric.R.id.content);
        // The tag is the worker class name plus "check_key" plus the key's user id, e.g.
        // "...ElbeTorConfirmDataWorker.check_key" followed by the id. It is stored on the
        // fragment view together with this presenter.
        String tag = "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker.".concat("check_key").concat(key.getUserId());
        fragment.requireView().setTag(tag);
        fragment.requireView().setTag(R.id.PresenterObjectTag, this);
        final Bundle messageData = new Bundle();
        messageData.putString("PC_ACTION", "check_key");
        messageData.putString("PC_KEY_ID", key.getUserId());
        // Both view tags are set before the worker starts, and the action and key id travel in
        // `messageData`.
        MBSClient.getInstance().getForegroundState().startWorker(fragment, tag, profile, 124, messageData);
    }

    /**
     * The order matters. The step number must change first, because `showStepView` and
     * `dispatchStep` both branch on it; the new view is shown before the next asynchronous action
     * begins.
     */
    private void advanceStep() {
        computeNextStep();
        showStepView();
        dispatchStep();
    }

    /**
     * Step 5. An error ends the wizard as FAILED with the SDK error appended to the text; success
     * moves to step 6.
     */
    private void registerFingerprint() {
        final String touchIdKeyName = MBSClient.getInstance().getElbeTor().getElbeTor().getDeviceFingerprint(8);
        MBSClient.getInstance().getElbeTor().getElbeTor().registerFingerprint(this.key, touchIdKeyName, new ScanCallback() {
            @Override
            public void onError(ApiError resultKey) {
                errorMessage = activity.getString(R.string.pckey_register_fingerprint_failed).concat("\n")
                        .concat(ElbeTorManager.formatErrorMessage(resultKey));
                state = KeyRegisterState.FAILED;
                showErrorMessage();
            }

            @Override
            public void onSuccess() {
                advanceStep();
            }
        });
    }

    /**
     * Step 6. Success moves to step 7, and `computeNextStep` clears the container first; an error
     * ends the wizard as FAILED.
     */
    private void registerPublicKey() {
        MBSClient.getInstance().getElbeTor().getElbeTor().registerPublicKey(this.key, new ScanCallback() {
            @Override
            public void onError(ApiError resultKey) {
                errorMessage = activity.getString(R.string.pckey_register_public_key_failed)
                        .concat("\n").concat(ElbeTorManager.formatErrorMessage(resultKey));
                state = KeyRegisterState.FAILED;
                showErrorMessage();
            }

            @Override
            public void onSuccess() {
                advanceStep();
            }
        });
    }

    /**
     * Steps 2, 4 and 7 have no action here; they wait for Next.
     */
    private void dispatchStep() {
        switch (step) {
            case 1:
                loadExistingKeys();
                break;

            case 3:
                runCheckKeyWorker();
                break;

            case 5:
                registerFingerprint();
                break;

            case 6:
                registerPublicKey();
                break;
        }
    }

    /**
     * A view is only added into an empty container. The container is cleared only on the moves
     * from 3 to 4 and from 6 to 7, so the step-2 view stays through step 3, and the step-4 view
     * stays through steps 5 and 6.
     */
    private void showActivationCodeView() {
        if (stepContainer.getChildCount() > 0)
            return;

        final View view = activity.getLayoutInflater().inflate(R.layout.pckey_activation_code, null);
        EditText activationCode = view.findViewById(R.id.activation_code);
        activationCode.setFilters(new InputFilter[]{new InputFieldFilter(FieldType.STRING, 1)});
        activationCode.setText(this.activationCode);
        stepContainer.addView(view);
        activationCode.requestFocus();
        if (!TextUtils.isEmpty(this.activationCode)) {
            activationCode.setSelection(this.activationCode.length());
        }
        // Forces the soft keyboard open for the focused code field.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Step 4 displays the key's type, validity date, user id and whether it uses fingerprint mode.
     * All are read-only.
     */
    private void showKeyInfoView() {
        if (stepContainer.getChildCount() > 0)
            return;

        final View view = activity.getLayoutInflater().inflate(R.layout.pckey_view_layout, null);

        String type = key.getKeyType().toString();
        ((TextView) view.findViewById(R.id.key_type)).setText(type);
        String validTo = key.getDate();
        ((TextView) view.findViewById(R.id.valid_until)).setText(validTo);
        String keyId = key.getUserId();
        ((TextView) view.findViewById(R.id.key_id)).setText(keyId);
        String usingFingerprint = activity.getString(key.hasFingerprintMode()
                ? R.string.pckey_used : R.string.pckey_not_used);
        ((TextView) view.findViewById(R.id.finger_print_using)).setText(usingFingerprint);

        stepContainer.addView(view);
    }

    /**
     * Step 7. `bindProtectionViews` runs only after `addView`, because it looks up its fields
     * inside `stepContainer`.
     */
    private void showNameAndProtectionView() {
        if (stepContainer.getChildCount() > 0)
            return;

        final  View view = activity.getLayoutInflater().inflate(R.layout.pckey_name_and_protection, null);

        EditText keyName = view.findViewById(R.id.key_name);
        keyName.setFilters(new InputFilter[] { new InputFieldFilter(FieldType.STRING, 1) });
        keyName.setText(this.keyName);

        view.findViewById(R.id.selectProtectionTypeBtn).setOnClickListener(this::onProtectionTypeClicked);
        stepContainer.addView(view);
        bindProtectionViews();

        keyName.requestFocus();
        if (!TextUtils.isEmpty(this.keyName)) {
            keyName.setSelection(this.keyName.length());
        }
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Steps 3, 5 and 6 show a dismissable wait prompt and return early. Steps 2, 4 and 7 add their
     * form and then dismiss any such prompt. Step 1 shows nothing.
     */
    private void showStepView() {
        switch (step) {
            case 2:
                showActivationCodeView();
                break;

            case 4:
                showKeyInfoView();
                break;

            case 7:
                showNameAndProtectionView();
                break;

            case 3:
            case 5:
            case 6:
                showFinishPrompt();
                return;

            default:
                return; // no step view
        }
        dismissDialog();
    }

    /**
     * Copies the form text into fields before `validateStep` checks them. For FINGERPRINT,
     * `password` is left as `onSuccess` set it.
     */
    private void readStepInput() {
        switch (step) {
            case 7:
                EditText keyNameEditText = stepContainer.findViewById(R.id.key_name);
                keyName = keyNameEditText.getText().toString();

                if (protectionType != null) {
                    switch (protectionType) {
                        case USER_PASSWORD:
                            EditText passwordView = stepContainer.findViewById(R.id.pwd);
                            EditText secondPasswordView = stepContainer.findViewById(R.id.pwd2);
                            password = passwordView.getText().toString();
                            secondPassword = secondPasswordView.getText().toString();
                            break;

                        case WITHOUT_PASSWORD:
                            // With no password chosen, the key's user id is used as the value
                            // passed to `key.store`.
                            password = key.getUserId();
                            break;
                    }
                } else {
                    password = null;
                    secondPassword = null;
                }
                break;

            case 2:
                EditText activateCode = stepContainer.findViewById(R.id.activation_code);
                activationCode = activateCode.getText().toString();
                break;
        }
    }

    /**
     * Builds the message for store result 27. Key mode 2 and mode 3 each have their own "too easy"
     * text, and any other mode gets "too short".
     */
    private String makePasswordErrorMessage() {
        String msg = null;
        switch (this.key.getMode()) {
            case 2: {
                msg = this.activity.getString(R.string.pckey_key_error_password_is_too_easy);
                break;
            }
            case 3: {
                msg = this.activity.getString(R.string.pckey_key_error_password_is_too_easy_2);
                break;
            }
            default: {
                msg = this.activity.getString(R.string.pckey_key_error_password_is_too_short);
                break;
            }
        }
        return msg;
    }

    private void dismissDialog() {
        DialogUtils.dismissConfirmationDialog(activity);
    }

    /**
     * Takes the first existing key whose user id equals the new key's. `replacedKey` is not
     * cleared when there is no match.
     */
    private boolean findReplacedKey() {
        boolean keyFounded = false;
        for (KeyInfo keyInfo : existingKeys) {
            keyFounded = keyInfo.getUserId().equals(this.key.getUserId());
            if (keyFounded) {
                replacedKey = keyInfo;
                break;
            }
        }
        return keyFounded;
    }

    /**
     * Names are compared with exact, case-sensitive equality, and the key being replaced does not
     * count. Example: existing keys "Work" (id A) and "Home" (id B), with a new key of id A.
     * Naming it "Work" passes, but naming it "Home" is reported as used.
     */
    private boolean isKeyNameUsed() {
        boolean nameUsed = false;
        for (KeyInfo keyInfo : existingKeys) {
            nameUsed = keyInfo.getKeyName().equals(keyName);
            if (nameUsed && (replacedKey == null || !keyInfo.equals(replacedKey))) {
                nameUsed = true;
            } else {
                nameUsed = false;
            }
            if (nameUsed) {
                break;
            }
        }
        return nameUsed;
    }

    /**
     * Example: a click at 5000 ms is accepted, one at 5600 ms is ignored, and one at 6100 ms is
     * accepted.
     */
    private void onNextClicked(View view) {
        // ignore repeated clicks within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        submitStep();
    }

    /**
     * Hides the keyboard first so it does not cover the dictionary.
     */
    private void onProtectionTypeClicked(View view) {
        im.hideSoftInputFromWindow(stepContainer.getWindowToken(), 0);
        openProtectionDictionary();
    }

    /**
     * On confirm, `replacedKey` stays set so step 7 deletes that record before storing. On decline
     * the activity finishes with no result.
     */
    private void onReplaceConfirmed(Bundle params, boolean selected) {
        if (selected) {
            advanceStep();
        } else {
            activity.finish();
        }
    }

    /**
     * Only final states end the activity, and only COMPLETE sets RESULT_OK. Validation errors, a
     * failed `combineKey`, and store results 7 or 27 leave the state unchanged, so the user stays
     * on the step and can retry.
     */
    private void onMessageDismissed(Bundle params) {
        if (state == KeyRegisterState.FAILED || state == KeyRegisterState.COMPLETE) {
            if (state == KeyRegisterState.COMPLETE) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        }
    }

    /**
     * From step 1, a key state of 20 leads to the activation-code step 2; any other state goes
     * straight to step 3. Step 7 and unknown steps leave `step` unchanged.
     */
    private void computeNextStep() {
        Integer next;
        switch (this.step) {
            case 1:
                if (key.getState() == 20) {
                    next = 2;
                } else {
                    next = 3;
                }
                break;

            case 4:
                if (key.hasFingerprintMode()) {
                    next = 5;
                } else {
                    next = 6;
                }
                break;

            case 3:
                next = 4;
                stepContainer.removeAllViews();
                break;

            case 5:
                next = 6;
                break;

            case 2:
                next = 3;
                break;

            case 6:
                next = 7;
                stepContainer.removeAllViews();
                break;

            default:
                // End of state machine
                next = null;
                break;
        }
        if (next != null) {
            step = next;
        }
    }

    /**
     * Uses the same tag scheme as check_key but with "key_added". No fragment is passed, so no
     * view is tagged.
     */
    private void reportKeyAdded() {
        final ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        String tag = "com.valritix.mbcphone.threads.worker.ElbeTorConfirmDataWorker.".concat("key_added").concat(key.getUserId());
        final Bundle messageData = new Bundle();
        messageData.putString("PC_ACTION", "key_added");
        messageData.putString("PC_KEY_ID", key.getUserId());
        MBSClient.getInstance().getForegroundState().startWorker(null, tag, profile, 124, messageData);
    }

    /**
     * After reading and validating, step 7 goes on to deletion and storage. Step 2 first combines
     * the activation code, and a non-zero result shows an error and keeps the step; on 0 it falls
     * through to step 4's break, so both advance. Next does nothing on any other step.
     */
    private void submitStep() {
        readStepInput();
        if (!validateStep()) {
            return;
        }

        switch (this.step) {
            case 7:
                deleteReplacedKey();
                return;

            case 2: {
                int keyState = key.combineKey(activationCode);
                if (keyState != 0) {
                    errorMessage = new ErrorMessage(keyState).getMessage();
                    showErrorMessage();
                    return;
                }
            }

            case 4:
                break;

            default:
                return;
        }
        hideKeyboardAndAdvance();
    }

    /**
     * The picked entry comes back through `onDictionaryClosed`.
     */
    private void openProtectionDictionary() {
        final Bundle params = new Bundle();
        params.putString("DictionaryName", "PCKeyProtectionType");
        FieldUtils.openDictionary(activity, params, this, null);
    }

    /**
     * Shows the title of the chosen type. For FINGERPRINT with no password yet, it starts the
     * fingerprint prompt. For USER_PASSWORD it refills both password fields. The password rows are
     * visible only for USER_PASSWORD.
     */
    private void bindProtectionViews() {
        EditText protectionType = stepContainer.findViewById(R.id.protection_type);
        protectionType.setText(this.protectionType != null
                ? PaymentFormatUtils.getPcKeyProtectionTitle(this.protectionType.name()) : "");
        if (this.protectionType == ElbeTorManager.AuthMethod.FINGERPRINT
                && TextUtils.isEmpty(password)) {
            fingerprintAuth.startWithRetries(key.getUserId(), 2, this);
        } else if (this.protectionType == ElbeTorManager.AuthMethod.USER_PASSWORD) {
            EditText passwordView = stepContainer.findViewById(R.id.pwd);
            passwordView.setText(password);
            EditText secondPasswordView = stepContainer.findViewById(R.id.pwd2);
            secondPasswordView.setText(secondPassword);
        }

        boolean isPasswordVisible = this.protectionType == ElbeTorManager.AuthMethod.USER_PASSWORD;
        stepContainer.findViewById(R.id.pwd_input_layout).setVisibility(isPasswordVisible ? View.VISIBLE : View.GONE);
        stepContainer.findViewById(R.id.pwd2_input_layout).setVisibility(isPasswordVisible ? View.VISIBLE : View.GONE);
    }

    private void showCompleteMessage() {
        showMessage(activity.getString(R.string.pckey_register_complete, key.getKeyName()));
    }

    private void showErrorMessage() {
        showMessage(errorMessage);
    }

    /**
     * Shown while steps 3, 5 and 6 run their actions.
     */
    private void showFinishPrompt() {
        DialogUtils.showDismissableConfirm(activity, true);
    }

    /**
     * Closes any open confirmation dialog before asking whether the same-id key should be
     * replaced.
     */
    private void confirmReplaceKey() {
        dismissDialog();
        String message = activity.getString(R.string.pckey_will_be_replaced, replacedKey.getKeyName());
        DialogUtils.showTextOnlyDialog(activity, message, this::onReplaceConfirmed);
    }

    /**
     * Every closing or error message ends in `onMessageDismissed`, which decides from `state`
     * whether to finish.
     */
    private void showMessage(final String message) {
        DialogUtils.showTooltipWithListener(activity, message, this::onMessageDismissed);
    }

    /**
     * A result of 0 marks the wizard COMPLETE, records the key id in the fingerprint prefs for
     * FINGERPRINT keys, and reports the new key. Results 7 and 27 show an error but keep the
     * state, so step 7 can be retried; any other result sets FAILED.
     */
    private void createKey() {
        final int keyState = key.store(keyName, password);
        if (keyState == 0) {
            state = KeyRegisterState.COMPLETE;
            if (protectionType == ElbeTorManager.AuthMethod.FINGERPRINT) {
                fingerprintStore.addFingerprintKey(key.getUserId());
            }
            reportKeyAdded();
            showCompleteMessage();
        } else {
            errorMessage = keyState == 27
                    ? makePasswordErrorMessage() : new ErrorMessage(keyState).getMessage();
            if (keyState != 7 && keyState != 27) {
                state = KeyRegisterState.FAILED;
            }
            showErrorMessage();
        }
    }

    /**
     * Clears any old error first. The error dialog is shown only when a message was set, so a
     * FINGERPRINT check that starts the prompt fails silently. Steps other than 2, 4 and 7 return
     * false, so `submitStep` stops.
     */
    private boolean validateStep() {
        boolean valid = false;
        errorMessage = "";

        switch (this.step) {
            case 7:
                valid = validateName()
                        && validateProtectionType()
                        && validatePasswords();
                break;

            case 4:
                valid = true;
                break;

            case 2: {
                valid = !TextUtils.isEmpty(activationCode);
                if (!valid) {
                    errorMessage = activity.getString(R.string.pckey_register_code_is_empty);
                }
                break;
            }
        }

        if (!valid && !TextUtils.isEmpty(errorMessage)) {
            showErrorMessage();
        }
        return valid;
    }

    /**
     * A name made only of whitespace, such as "   ", counts as empty. Only a non-empty name is
     * then checked for uniqueness.
     */
    private boolean validateName() {
        boolean valid = !TextUtils.isEmpty(keyName)
                && !keyName.replaceAll("\\s", "").isEmpty();

        if (!valid) {
            errorMessage = activity.getString(R.string.pckey_register_name_is_empty);
            return valid;
        }

        valid = !isKeyNameUsed();
        if (!valid) {
            errorMessage = activity.getString(R.string.pckey_register_key_name_is_used);
        }

        return valid;
    }

    /**
     * A chosen FINGERPRINT type without a captured password fails and restarts the fingerprint
     * prompt, and it leaves no error text.
     */
    private boolean validateProtectionType() {
        boolean valid = protectionType != null;

        if (!valid) {
            errorMessage = activity.getString(R.string.pckey_register_protection_type_is_empty);
            return valid;
        }

        if (protectionType == ElbeTorManager.AuthMethod.FINGERPRINT
                && TextUtils.isEmpty(password)) {
            valid = false;
        }

        if (!valid) {
            fingerprintAuth.startWithRetries(key.getUserId(), 2, this);
        }

        return valid;
    }

    /**
     * Example: "abc" and "" give the second-empty message; "" and "x" give the first-empty
     * message; "abc" and "abd" give not-equal.
     */
    private boolean validatePasswords() {
        // Check passwords only when password is chosen as protection type
        if (protectionType != ElbeTorManager.AuthMethod.USER_PASSWORD) {
            return true;
        }

        boolean firstEmpty = TextUtils.isEmpty(password);
        boolean secondEmpty = TextUtils.isEmpty(secondPassword);
        boolean notEqual = !firstEmpty && !secondEmpty && !password.equals(secondPassword);
        boolean valid = !firstEmpty && !secondEmpty && !notEqual;

        if (!valid) {
            errorMessage = activity.getString(firstEmpty ? R.string.pckey_password_is_empty
                    : secondEmpty ? R.string.pckey_register_password_2_is_empty : R.string.pckey_register_passwords_not_equal);
        }

        return valid;
    }

    /**
     * Deletes the old key by its record id before storing the new one. A deletion error sets
     * FAILED and shows the SDK message.
     */
    private void deleteReplacedKey() {
        if (replacedKey != null) {
            MBSClient.getInstance().getElbeTor().getElbeTor().removeKey(replacedKey.getRecordId(), new ErrorCallback() {
                @Override
                public void onError(ErrorMessage error) {
                    state = KeyRegisterState.FAILED;
                    showErrorMessage(activity.getString(R.string.pckey_register_delete_key_error).concat("\n").concat(error.getMessage()));
                }

                @Override
                public void onSuccess() {
                    // Cleared after deletion so that a retried step 7, after a 7 or 27 store
                    // result, does not try to delete the same record again. The deleted record is
                    // also dropped from the existing keys, so isKeyNameUsed no longer checks it.
                    existingKeys.remove(replacedKey);
                    replacedKey = null;
                    createKey();
                }
            });
        } else {
            createKey();
        }
    }

    /**
     * Hides the keyboard before advancing, because the next step may show a dialog or another
     * form.
     */
    private void hideKeyboardAndAdvance() {
        im.hideSoftInputFromWindow(stepContainer.getWindowToken(), 0);
        advanceStep();
    }

    /**
     * Saves the text so that `saveState` keeps it across recreation.
     */
    private void showErrorMessage(String errors) {
        errorMessage = errors;
        showErrorMessage();
    }
}
