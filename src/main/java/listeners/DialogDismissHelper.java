package listeners;

import android.os.Bundle;

/**
 * What a field listener does when a dictionary is closed without a choice: the fields keep their
 * values. Listeners call it under several names.
 */
public final class DialogDismissHelper {

    private DialogDismissHelper() {
    }

    public static void dismiss(Object listener, Bundle args) {
    }

    public static void handleDismiss(Object listener, Bundle args) {
        dismiss(listener, args);
    }

    public static void handleDictionaryDismissed(Object listener, Bundle args) {
        dismiss(listener, args);
    }

    public static void onDictionaryDismissed(Object listener, Bundle args) {
        dismiss(listener, args);
    }

    public static void onDismissed(Object listener, Bundle args) {
        dismiss(listener, args);
    }
}
