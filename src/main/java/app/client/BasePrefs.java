package app.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's small preference stores (login, PIN, PayControl keys): each keeps its values in
 * its own private preferences file.
 */
public abstract class BasePrefs {

    protected final SharedPreferences preferences;

    /**
     * @param name     the store's name, e.g. LOGIN_PREFS
     * @param fileName the preferences file, e.g. LOGIN_PREFERENCE
     */
    protected BasePrefs(Context context, String name, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
