/*
 * Keeps the fingerprint cipher IV and the set of key uids with fingerprint enabled in shared
 * preferences.
 */
package app.elbetor;

import android.content.Context;

import app.client.BasePrefs;

import java.util.HashSet;
import java.util.Set;

public class FingerprintPrefs extends BasePrefs {
  public FingerprintPrefs(Context context) {
    super(context, "PC_PREFS", "PC_PREFERENCES");
  }

  public void clearAll() {
    // This also removes the IV, so the next cipher init generates and saves a new one.
    this.preferences.edit().clear().apply();
  }

  public String getEncryptionIv() {
    return this.preferences.getString("ENCRYPTION_IV", null);
  }

  public Set<String> getFingerprintKeys() {
    return this.preferences.getStringSet("KEYS_WITH_FINGERPRINT", null);
  }

  public void removeFingerprintKey(String uid) {
    Set<String> keys = this.preferences.getStringSet("KEYS_WITH_FINGERPRINT", null);
    if (keys != null && keys.contains(uid)) {
      // The set returned by getStringSet is copied before changing it, because SharedPreferences
      // does not allow the returned set to be modified in place.
      keys = new HashSet<>(keys);
      keys.remove(uid);
      this.preferences.edit().putStringSet("KEYS_WITH_FINGERPRINT", keys).apply();
    }

  }

  public void setEncryptionIv(String iv) {
    this.preferences.edit().putString("ENCRYPTION_IV", iv).apply();
  }

  public void addFingerprintKey(String uid) {
    Set<String> keys = this.preferences.getStringSet("KEYS_WITH_FINGERPRINT", null);
    // A missing set starts empty, and adding a uid that is already present leaves the stored set
    // unchanged.
    keys = keys == null ? new HashSet<>(1) : new HashSet<>(keys);
    keys.add(uid);
    this.preferences.edit().putStringSet("KEYS_WITH_FINGERPRINT", keys).apply();
  }
}
