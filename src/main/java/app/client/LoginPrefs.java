/*
 * Remembers an optional login name in its own SharedPreferences file, with a flag that says
 * whether the name is saved.
 */
package app.client;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs extends BasePrefs {

    public LoginPrefs(Context context) {
        super(context, "LOGIN_PREFS", "LOGIN_PREFERENCE");
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
    
    public String getSavedLogin() {
        // The name is returned only while IS_SAVE_LOGIN is true, so a LOGIN_NAME stored without
        // the flag reads as null.
        boolean isSavedLogin = preferences.getBoolean("IS_SAVE_LOGIN", false);
        return isSavedLogin ? preferences.getString("LOGIN_NAME", null) : null;
    }

    public void saveLogin(String login) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LOGIN_NAME", login);
        editor.putBoolean("IS_SAVE_LOGIN", true);
        // commit writes synchronously, unlike the apply in clear.
        editor.commit();
    }
}
