package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks, as the permission contract and the PayControl SDK ask for them.
 */
public final class PermissionCompat {

    private PermissionCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
