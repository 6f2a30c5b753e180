/*
 * Holds PIN and touch settings in one SharedPreferences file: the PIN hash, whether a PIN is set
 * or should be set after login, the previous PIN length, and whether touch was used. The server
 * touch permission lives under a current key and a legacy key. Some setters use commit and others
 * use apply.
 */
package app.client;

import android.content.Context;
import android.content.SharedPreferences;

public class PinPrefs extends BasePrefs {

    public PinPrefs(Context context) {
        super(context, "PIN_PREFS", "PIN_PREFERENCE");
    }

    /**
     * Clears every key asynchronously with apply. resetPin below also removes every key, but with
     * a blocking commit.
     */
    public void clearAll() {
        preferences.edit().clear().apply();
    }

    public void resetPin() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public void removePinHash() {
        SharedPreferences.Editor editor = preferences.edit();
        // In SharedPreferences, putting a null string removes the key, so getPinHash returns null
        // afterwards.
        editor.putString("HASH_PIN", null);
        editor.commit();
    }

    /**
     * len is the fallback when nothing is stored. For example, getPreviousPinLength(4) returns 4
     * until setPreviousPinLength has been called.
     */
    public int getPreviousPinLength(int len) {
        return preferences.getInt("PREVIOUS_PIN_CODE_LENGTH", len);
    }

    /**
     * True if either key is true. For example, the current key false and the legacy key true gives
     * true.
     */
    public boolean isServerTouchAllowed() {
        return preferences.getBoolean("IS_ALLOW_SERVER_TOUCH", false)
                || preferences.getBoolean("IS_ALLOW_SERVER_TOUCH_LEGACY", false);
    }

    /**
     * Three-state read of the current key only: null when it was never written or was removed by
     * setServerTouchAllowed(null). The legacy key is ignored here.
     */
    public Boolean getServerTouchAllowedOrNull() {
        return (
                preferences.contains("IS_ALLOW_SERVER_TOUCH")
                ? Boolean.valueOf(preferences.getBoolean("IS_ALLOW_SERVER_TOUCH", false))
                : null
        );
    }

    public boolean isSetPinAfterLogin() {
        return preferences.getBoolean("SET_PIN_AFTER_LOGIN", false);
    }

    public boolean isPinSet() {
        return preferences.getBoolean("IS_PIN_ALREADY_SET", false);
    }

    public boolean isTouchUsed() {
        return preferences.getBoolean("IS_USER_USED_TOUCH", false);
    }

    public String getPinHash() {
        return preferences.getString("HASH_PIN", null);
    }

    public void setPinHash(String pinHash) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("HASH_PIN", pinHash);
        editor.commit();
    }

    public void setServerTouchLegacy(boolean allow) {
        preferences.edit().putBoolean("IS_ALLOW_SERVER_TOUCH_LEGACY", allow).apply();
    }

    /**
     * Passing null removes the key. getServerTouchAllowedOrNull then returns null, and
     * isServerTouchAllowed depends only on the legacy key.
     */
    public void setServerTouchAllowed(Boolean allow) {
        SharedPreferences.Editor editor = preferences.edit();
        if (allow != null) {
            editor.putBoolean("IS_ALLOW_SERVER_TOUCH", allow);
        }
        else {
            editor.remove("IS_ALLOW_SERVER_TOUCH");
        }
        editor.apply();
    }

    public void setSetPinAfterLogin(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SET_PIN_AFTER_LOGIN", value);
        // Written with commit, so the value is on disk before the method returns.
        editor.commit();
    }

    public void setPinSet(boolean value) {
        preferences.edit().putBoolean("IS_PIN_ALREADY_SET", value).apply();
    }

    public void setPreviousPinLength(int len) {
        preferences.edit().putInt("PREVIOUS_PIN_CODE_LENGTH", len).apply();
    }

    public void setTouchUsed(boolean isTouchUsed) {
        preferences.edit().putBoolean("IS_USER_USED_TOUCH", isTouchUsed).apply();
    }
}
