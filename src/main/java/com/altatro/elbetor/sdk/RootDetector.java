package com.altatro.elbetor.sdk;

import android.content.Context;

import java.io.File;

/**
 * Root check for the device info: an "su" binary in one of its usual places, asked of the native
 * library when it is loaded and looked up on disk otherwise.
 */
class RootDetector {

    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/"};

    RootDetector(Context context) {
    }

    boolean isRooted() {
        RootBeerNative rootNative = new RootBeerNative();
        if (rootNative.isLoaded()) {
            String[] paths = new String[SU_PATHS.length];
            for (int i = 0; i < SU_PATHS.length; i++) {
                paths[i] = SU_PATHS[i] + "su";
            }
            return rootNative.checkForRoot(paths) > 0;
        }
        for (String path : SU_PATHS) {
            if (new File(path, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
