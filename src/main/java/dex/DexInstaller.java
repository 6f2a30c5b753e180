package dex;

import android.content.Context;

/**
 * Installs the app's secondary dex files before anything else runs. On a JVM (Robolectric) every
 * class is on the class path already, so there is nothing to install.
 */
public final class DexInstaller {

    private DexInstaller() {
    }

    public static void install(Context context) {
    }
}
