/*
 * Runs fingerprint authentication for one key id or for a queue of key ids. After each successful
 * scan, the current key id, with an app prefix, is encrypted by a keystore-backed cipher and
 * Base64-encoded. startForKey or startForKeys fills the shared fields and calls startAuth, which
 * checks biometrics, initializes the cipher and hands it to the authenticator. The authenticator's
 * callbacks then move to the next key or end the run. The cipher IV is kept in FingerprintPrefs so
 * later initializations pass the stored IV to the cipher helper. One run uses the shared fields at
 * a time, and reset clears them.
 */
package app.elbetor;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.DialogText;
import app.services.KeystoreCipherHelper;
import app.util.DialogUtils;

import com.valritix.mbcphone.ms.biometric.FingerprintAuthenticator;
import com.valritix.mbcphone.siab.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import core.AppInfo;

public class FingerprintLoginManager implements FingerprintAuthenticator.AuthCallback {
  private final AppCompatActivity activity;
  private final FingerprintAuthenticator authenticator;
  private final FingerprintPrefs prefs;
  private Cipher cipher;
  private byte[] iv;
  private String currentKey;
  private List<String> pendingKeys;
  private Map<String, String> results;
  private SingleKeyListener callback;
  private MultiKeyListener multiCallback;
  private String errorText;
  /**
   * Number of initCipher attempts per startAuth. The retry entry points overwrite it, and the new
   * value stays for later runs on this instance.
   */
  private int maxAttempts = 1;

  public FingerprintLoginManager(AppCompatActivity activity, String title) {
    this.results = new HashMap<>();
    this.activity = activity;
    this.prefs = new FingerprintPrefs(activity);
    this.errorText = activity.getString(R.string.pc_fingerprint_error_text);
    this.authenticator = new FingerprintAuthenticator(activity, this.createPrompt(title));
  }

  private DialogText createPrompt(String title) {
    DialogText prompt = new DialogText()
        .setCaption(this.activity.getString(R.string.pc_fingerprint_title))
        .setTitle(title)
        .setMessage(this.activity.getString(R.string.cancel));

    return prompt;
  }

  /**
   * Returns null when doFinal throws, and callers pass that null on as the encrypted value.
   */
  private String encrypt(String plainText) {
    String result = null;

    try {
      // the key id is prefixed with an app-provided value before encryption
      String payload = AppInfo.getEncryptionPrefix(this.activity) + plainText;
      result = Base64.encodeToString(this.cipher.doFinal(payload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    } catch (IllegalBlockSizeException | BadPaddingException ignored) {
    }

    return result;
  }

  /**
   * results, cipher and iv are not cleared here, so the map handed to a listener stays intact.
   */
  private void reset() {
    this.currentKey = null;
    this.pendingKeys = null;
    this.callback = null;
    this.multiCallback = null;
  }

  private void loadIv() {
    String ivBase64 = this.prefs.getEncryptionIv();
    this.iv = ivBase64 != null ? Base64.decode(ivBase64, Base64.NO_WRAP) : null;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean initCipher() {
    boolean success = false;
    if (KeystoreCipherHelper.createKey("elbetor_key")) {
      this.loadIv();
      this.cipher = KeystoreCipherHelper.initEncryptCipher("elbetor_key", this.iv);
      if (this.cipher != null) {
        // A cipher created without a stored IV generates its own, and that IV is saved so later
        // initializations reuse it.
        if (this.iv == null) {
          this.iv = this.cipher.getIV();
          this.saveIv();
        }
        success = true;
      }
    }
    return success;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private boolean tryInitCipher() {
    boolean initialized = false;
    // The loop stops at the first success. With maxAttempts 3 and success on the second try,
    // initCipher runs twice. With 0 or less, it never runs and the result is false.
    for (int i = 0; i < this.maxAttempts && !initialized; ++i) {
      initialized = this.initCipher();
    }
    return initialized;
  }

  private void onDialogDismissed(Bundle params) {
    this.cancelAuth();
  }

  /**
   * In single mode this cancels the run. In queue mode it drops the current key without a result
   * and authenticates the next one, keeping earlier results.
   */
  private void skipCurrentKey() {
    if (this.callback != null) {
      this.callback.onCancel();
      this.reset();
    }

    if (this.multiCallback != null) {
      // pendingKeys is the list given to startForKeys, so that caller's list shrinks in place.
      this.pendingKeys.remove(this.currentKey);
      if (this.pendingKeys.size() == 0) {
        this.multiCallback.onFinished(this.results);
        this.reset();
      } else {
        this.currentKey = this.pendingKeys.get(0);
        this.startAuth();
      }
    }
  }

  private void cancelAuth() {
    if (this.callback != null) {
      this.callback.onCancel();
      this.reset();
    }

    // Ends the whole queue and reports the results collected so far.
    if (this.multiCallback != null) {
      this.multiCallback.onFinished(this.results);
      this.reset();
    }
  }

  private void saveIv() {
    this.prefs.setEncryptionIv(Base64.encodeToString(this.iv, Base64.NO_WRAP));
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void startAuth() {
    boolean available = KeystoreCipherHelper.canUseBiometrics(this.activity);
    // The cipher is initialized only when biometrics are usable. If they are usable but init
    // fails, errorText is shown; otherwise the settings-changed message is shown. Dismissing the
    // dialog cancels the run.
    boolean initialized = available && this.tryInitCipher();
    if (available && initialized) {
      this.authenticator.authenticate(this.cipher, this);
    } else {
      String message = available ? this.errorText : this.activity.getString(R.string.pcFingerprintErrorSettingsChanged);
      DialogUtils.showFingerprintErrorDialog(this.activity, message, bundle -> this.onDialogDismissed(bundle));
    }
  }

  @Override
  public void onCancel() {
    this.skipCurrentKey();
  }

  @Override
  public void onError() {
    this.cancelAuth();
  }

  /**
   * With keys [a, b], success on a stores results[a], removes a, sets currentKey to b and starts
   * again. Success on b then delivers both entries to onSuccess.
   */
  @Override
  public void onSucceeded() {
    if (this.callback != null) {
      this.callback.onSuccess(this.encrypt(this.currentKey));
      this.reset();
    }

    if (this.multiCallback != null) {
      this.results.put(this.currentKey, this.encrypt(this.currentKey));
      this.pendingKeys.remove(this.currentKey);
      if (this.pendingKeys.size() == 0) {
        this.multiCallback.onSuccess(this.results);
        this.reset();
      } else {
        this.currentKey = this.pendingKeys.get(0);
        this.startAuth();
      }
    }
  }

  @Override
  public void onPaused() {
    // The queue listener gets null instead of partial results. A single-key listener gets no
    // callback at all.
    if (this.multiCallback != null) {
      this.multiCallback.onFinished(null);
    }

    this.reset();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void startWithRetries(String keyId, int maxAttempts, SingleKeyListener callback) {
    this.maxAttempts = maxAttempts;
    this.startForKey(keyId, callback);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void startForKey(String keyId, SingleKeyListener callback) {
    this.currentKey = keyId;
    this.callback = callback;
    this.startAuth();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void startForKeysWithRetries(final List<String> keys, int maxAttempts, MultiKeyListener callback) {
    // This error text replaces the default one for every later run on this instance.
    this.errorText = this.activity.getString(R.string.pcFingerprintErrorInitFailed);
    this.maxAttempts = maxAttempts;
    this.startForKeys(keys, callback);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public void startForKeys(final List<String> keys, MultiKeyListener callback) {
    this.pendingKeys = keys;
    // keys must be non-empty, since get(0) on an empty list throws IndexOutOfBoundsException.
    this.currentKey = keys.get(0);
    this.results = new HashMap<>();
    this.multiCallback = callback;
    this.startAuth();
  }

  public interface MultiKeyListener {
    void onSuccess(Map<String, String> encrypted);

    void onFinished(Map<String, String> encrypted);
  }

  public interface SingleKeyListener {
    void onSuccess(String encrypted);

    void onCancel();
  }
}
