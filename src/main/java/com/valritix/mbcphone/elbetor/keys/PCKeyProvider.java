/*
 * Loads a key by id, gets it unlocked by password dialog or fingerprint, and reports the result to
 * a listener. loadKey clears old data, marks the state LOADING and asks the ElbeTor client to
 * check the key. onKeyReady either marks it READY at once or starts authentication, and the dialog
 * or fingerprint callbacks then set READY or FAILED and notify the listener. The fields round-trip
 * through a Bundle via saveState and the constructor, and lifecycle events re-prompt after a pause
 * while still loading. getReadyKey hands out the key only in the READY state.
 */
package com.valritix.mbcphone.elbetor.keys;

import app.util.DialogUtils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.elbetor.ElbeTorManager;
import com.valritix.mbcphone.siab.R;

import app.elbetor.FingerprintLoginManager;

import app.elbetor.keys.ElbeTorKeyEntry;

import app.elbetor.messages.ErrorCallback;
import app.elbetor.messages.ErrorMessage;

import java.util.ArrayList;
import java.util.Collections;

import listeners.ConfirmDialogResultListener;

import com.altatro.elbetor.sdk.KeyBase;

/**
 * Passes itself as the callback to the client, the dialog and the fingerprint manager, so all
 * results arrive in the override methods below.
 */
public class PCKeyProvider  implements  LifecycleEventObserver, ConfirmDialogResultListener, ElbeTorManager.KeyCheckCallback,  FingerprintLoginManager.SingleKeyListener {

    /**
     * onFailure gets the client's message on a key-check error, and null when the user cancels or
     * rejects a dialog or a fingerprint unlock fails.
     */
    public interface KeyProviderListener {

        void onFailure(@Nullable String error);

        void onReady();

    }

    /**
     * EMPTY follows reset or construction without a bundle, and LOADING lasts from loadKey until a
     * callback sets READY or FAILED.
     */
    private enum KeyState {

        EMPTY,

        LOADING,

        READY,

        FAILED

    }

    private final AppCompatActivity activity;

    private final FingerprintLoginManager fingerprintHelper;

    private String keyId;

    /**
     * Holds the key id for WITHOUT_PASSWORD keys, the dialog entry's name after a password prompt,
     * or the fingerprint result after a successful submit.
     */
    private String password;

    private ElbeTorManager.AuthMethod protectionType;

    private KeyBase key;

    private KeyState state;

    /**
     * Set on each pause and read on resume to decide whether an interrupted prompt must be shown
     * again.
     */
    private boolean resumeRequired;

    private KeyProviderListener listener;

    public PCKeyProvider(@NonNull AppCompatActivity activity, @Nullable Bundle savedState) {
        this.activity = activity;
        String promptMessage = activity.getString(R.string.pc_fingerprint_access_key_text);
        fingerprintHelper = new FingerprintLoginManager(activity,promptMessage);
        resumeRequired = false;
        // Restored before addObserver, because registering replays lifecycle events up to the
        // current state. resumeRequired is still false then, so a replayed ON_RESUME shows no
        // prompt.
        restoreState(savedState);

        this.activity.getLifecycle().addObserver(this);
    }

    private void authenticate() {
        // WITHOUT_PASSWORD and any other value fall to default and do nothing, leaving the state
        // LOADING.
        switch (protectionType) {
            case USER_PASSWORD:
                askPassword();
                break;
            case FINGERPRINT:
                fingerprintHelper.startForKey(keyId ,this );
                break;
            default:
                break;
        }
    }

    private void restoreState(@Nullable Bundle savedState) {
        // A bundle that lacks these keys yields null fields, including a null state rather than
        // EMPTY.
        this.state = savedState != null ? (KeyState) savedState.getSerializable("KEY_STATE") : KeyState.EMPTY;
        this.keyId = savedState != null ? savedState.getString("PC_KEY_ID") : null;
        this.key = savedState != null ? (KeyBase) savedState.getSerializable("PC_KEY") : null;
        this.password = savedState != null ? savedState.getString("PC_KEY_PASSWORD") : null;
        this.protectionType = savedState != null ? (ElbeTorManager.AuthMethod) savedState.getSerializable("PC_KEY_PROTECTION_TYPE") : null;
    }

    private void fetchKey() {
        // The answer comes back through onKeyReady or onKeyError.
        MBSClient.getInstance().getElbeTor().checkKey(keyId, this);
    }

    private void reset() {
        keyId = null;
        key = null;
        protectionType = null;
        password = null;
        state = KeyState.EMPTY;
    }

    private void askPassword() {
        // The one-entry list goes to the dialog under "PC_KEYS", and onConfirmDialogResult reads
        // index 0 of the list that comes back.
        ElbeTorKeyEntry keyEntry = new ElbeTorKeyEntry(this.keyId);
        keyEntry.setCertificate(ElbeTorManager.AuthMethod.USER_PASSWORD);
        keyEntry.setKey(this.key);

        ArrayList<ElbeTorKeyEntry> keys = new ArrayList<>(Collections.singletonList(keyEntry));
        String dialogText = this.activity.getString(R.string.pckey_enter_password_for_access);
        Bundle args = new Bundle();
        args.putSerializable("PC_KEYS", keys);
        args.putString("Text", dialogText);
        DialogUtils.showPasswordCheckDialog(this.activity, args, this);
    }

    private void unlockKey() {
        // Runs only with a key, a non-empty password and its handles not both verified.
        if (key != null && !TextUtils.isEmpty(password) && (!key.verifyHandles() || !key.verifyHmacHandle())) {
            key.submitPassword(password, new ErrorCallback (){

                @Override
                public void onError(ErrorMessage errorMessage) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    // ElbeTorManager.KeyCheckCallback

    @Override
    public void onKeyReady(ElbeTorKeyEntry keyEntry) {
        this.protectionType = keyEntry.getCertificate();
        this.key = keyEntry.getKey();

        // For WITHOUT_PASSWORD the key id is stored as the password, so a later getReadyKey passes
        // that id to submitPassword.
        if (this.protectionType == ElbeTorManager.AuthMethod.WITHOUT_PASSWORD) {
            this.password = keyEntry.getKeyId();
            this.state = KeyState.READY;
            if (listener != null) {
                listener.onReady();
            }
        } else {
            authenticate();
        }
    }

    @Override
    public void onKeyError(String errorMessage) {
        this.state = KeyState.FAILED;
        if (listener != null) {
            listener.onFailure(errorMessage);
        }
    }

    // FingerprintLoginManager.SingleKeyListener

    @Override
    public void onSuccess(final String takenPass) {

        // On error the state is not changed right away. The fingerprint error dialog is shown
        // first, and FAILED is set only when that dialog calls back into markFailed; its args are
        // not read.
        class UnlockCallback implements ErrorCallback {

            private void markFailed(final Bundle args) {
                PCKeyProvider.this.state = KeyState.FAILED;
                if (listener != null) {
                    listener.onFailure(null);
                }
            }

            @Override
            public void onError(final ErrorMessage msg) {
                DialogUtils.showFingerprintErrorDefault(activity, args -> UnlockCallback.this.markFailed(args));
            }

            @Override
            public void onSuccess() {
                // The fingerprint result is kept as the password only after the key has accepted
                // it.
                PCKeyProvider.this.password = takenPass;
                PCKeyProvider.this.state = KeyState.READY;
                if (listener != null) {
                    listener.onReady();
                }
            }

        }

        // Uses the key set by onKeyReady, since the fingerprint prompt is started only after the
        // key check.
        this.key.submitPassword(takenPass,new UnlockCallback());
    }

    @Override
    public void onCancel() {
        this.state = KeyState.FAILED;
        if (listener != null) {
            listener.onFailure(null);
        }
    }

    // ConfirmDialogResultListener

    @Override
    public void onConfirmDialogResult(Bundle args, boolean isOkPressed) {
        if (isOkPressed) {
            // Reads back the list built by askPassword, and the entry's name is taken as the
            // password.
            ArrayList<ElbeTorKeyEntry> keys = (ArrayList<ElbeTorKeyEntry>) args.getSerializable("PC_KEYS");
            this.key = keys.get(0).getKey();
            this.password = keys.get(0).getName();
            this.state = KeyState.READY;
            if (listener != null) {
                listener.onReady();
            }
        } else {
            this.state = KeyState.FAILED;
            if (listener != null) {
                listener.onFailure(null);
            }
        }
    }

    // LifecycleEventObserver

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                // Re-prompts only when a key was fetched, authentication is still pending and the
                // last pause happened with a key present. For example, pausing during a
                // fingerprint prompt gives resumeRequired true, and the next resume restarts the
                // prompt.
                if (this.state == KeyState.LOADING && this.key != null && resumeRequired) {
                    switch (this.protectionType) {

                        case USER_PASSWORD:
                            askPassword();
                            break;

                        case FINGERPRINT:
                            fingerprintHelper.startForKey(keyId,this );
                            break;

                        default:
                            break;

                    }
                }
                break;
            case ON_PAUSE:
                // Recomputed on every pause and not cleared on resume, so each later resume while
                // LOADING prompts again.
                resumeRequired = this.key != null;
                break;
            default:
                break;
        }
    }

    public void loadKey(String keyId) {
        // Old key and password are dropped before the new id is stored; the listener is kept.
        reset();
        this.keyId = keyId;
        this.state = KeyState.LOADING;
        fetchKey();
    }

    @Nullable
    public KeyBase getReadyKey() {
        if (this.state != KeyState.READY) {
            return null;
        }
        // May run submitPassword on the key with the stored password before it is handed out.
        unlockKey();
        return this.key;
    }

    public void saveState(Bundle bundle) {
        // Only non-null fields are written, and restoreState turns the missing ones back into
        // null.
        bundle.putSerializable("KEY_STATE", this.state);
        if (this.keyId != null) {
            bundle.putString("PC_KEY_ID", this.keyId);
        }
        if (this.key != null) {
            bundle.putSerializable("PC_KEY",this.key);
        }
        if (this.password != null) {
            bundle.putString("PC_KEY_PASSWORD", this.password);
        }
        if (this.protectionType != null) {
            bundle.putSerializable("PC_KEY_PROTECTION_TYPE", this.protectionType);
        }
    }

    /**
     * Skips fetching and authentication and marks READY directly. With a null or empty password,
     * unlockKey submits nothing.
     */
    public void setKey(@NonNull KeyBase key, @Nullable String password) {
        reset();
        this.key = key;
        this.password = password;
        this.state = KeyState.READY;
    }

    public void setListener(@Nullable KeyProviderListener listener) {
        this.listener = listener;
    }

}
