/*
 * Reports whether a permission is granted, picking the check by platform level and using the
 * Context kept from construction on every call.
 */
package com.altatro.elbetor.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

class PermissionChecker {

    private Context context;

    public PermissionChecker(Context context){
        this.context = context;
    }

    public final synchronized boolean hasPermission(final String permission){
        boolean result;

        // Below API 23 checkCallingOrSelfPermission also grants when an IPC caller holds the
        // permission; from 23 on, only this app's own grant counts.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            int permissionCheck = context.checkCallingOrSelfPermission(permission);
            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        } else{
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }
}
