/*
 * Stand-in for the PayControl SDK's DSS wrapper (its calls go to the native "dsswrapper" library,
 * which is not part of this project and does not load on the JVM under Robolectric). There is no
 * DSS engine here: every key operation answers with error code 1, so DSS keys are refused and the
 * SDK's error paths run; freeHandle has nothing to free.
 */
package com.altatro.elbetor.sdk;

public final class DssMobileLibraryWrapper {

    private static final int NO_ENGINE = 1;

    private DssMobileLibraryWrapper() {
    }

    public static int importEncryptedKeys(byte[] userId, int userIdLength, byte[] key, byte[] password,
                                          int passwordLength, long[] hmacHandle, long[] pairHandle) {
        return NO_ENGINE;
    }

    public static int importRawKeys(byte[] userId, int userIdLength, byte[] key, long[] hmacHandle,
                                    long[] pairHandle) {
        return NO_ENGINE;
    }

    public static int exportKeys(long handle, long pairHandle, byte[] userId, int userIdLength, byte[] password,
                                 int passwordLength, int flags, byte[] keys, int[] size) {
        return NO_ENGINE;
    }

    public static int generateHMAC(long handle, byte[] data, int dataLength, int codeSize, byte[] result) {
        return NO_ENGINE;
    }

    public static void freeHandle(long handle) {
    }
}
