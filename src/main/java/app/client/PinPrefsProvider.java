/*
 * Creates a PinPrefs for the given Context and keeps the latest instance in a field.
 */
package app.client;

import android.content.Context;

public class PinPrefsProvider {

    public PinPrefs createPinPrefs(Context context) {
        PinPrefs pinPrefs = new PinPrefs(context);
        return this.pinPrefs = pinPrefs;
    }

    private PinPrefs pinPrefs;
}
