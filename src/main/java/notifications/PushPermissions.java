package notifications;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications.
 */
public final class PushPermissions {
    private final NotificationManagerCompat manager;

    private PushPermissions(Context context) {
        manager = NotificationManagerCompat.from(context);
    }

    public static PushPermissions from(Context context) {
        return new PushPermissions(context);
    }

    public boolean areNotificationsEnabled() {
        return manager.areNotificationsEnabled();
    }
}
