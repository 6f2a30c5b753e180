package storage.events;

import android.content.Context;

/**
 * Names tied to the app's context.
 */
final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * The events database is kept per app, under the app's package name.
     */
    static String getDatabaseName(Context context) {
        return context.getPackageName() + ".events.db";
    }
}
