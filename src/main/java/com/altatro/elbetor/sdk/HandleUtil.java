package com.altatro.elbetor.sdk;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the unlocked secrets of the keys in memory, each under a handle that KeyBase derives from
 * the key's data. DSS keys keep the native handle of their library instead of bytes. A pause of
 * the app longer than SESSION_TIMEOUT_MS drops every handle, so the keys must be unlocked again.
 */
final class HandleUtil {

    private static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000;

    private static final Map<Long, byte[]> secrets = new HashMap<>();
    private static final Map<Long, Long> nativeHandles = new HashMap<>();
    private static long pauseTime;

    private HandleUtil() {
    }

    static byte[] hash(String text) {
        return CryptoUtils.sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    static synchronized boolean isValid(long handle, ElbeTor.KeyType keyType) {
        return keyType == ElbeTor.KeyType.Dss ? nativeHandles.containsKey(handle) : secrets.containsKey(handle);
    }

    static synchronized void register(long handle, long nativeHandle) {
        nativeHandles.put(handle, nativeHandle);
    }

    static synchronized long resolve(long handle) {
        Long nativeHandle = nativeHandles.get(handle);
        return nativeHandle != null ? nativeHandle : 0;
    }

    static synchronized void unregister(KeyBase key) {
        nativeHandles.remove(key.getHandle());
        nativeHandles.remove(key.getPairHandle());
    }

    static synchronized void writeHandle(long handle, byte[] value) {
        secrets.put(handle, value.clone());
    }

    static synchronized byte[] readHandle(long handle) {
        byte[] value = secrets.get(handle);
        return value != null ? value.clone() : null;
    }

    static synchronized byte[] readCombined(long handle, long pairHandle) {
        byte[] first = secrets.get(handle);
        byte[] second = secrets.get(pairHandle);
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    static synchronized void releaseHandle(long handle) {
        secrets.remove(handle);
    }

    static synchronized void releaseKeyHandles(KeyBase key) {
        secrets.remove(key.getHandle());
        secrets.remove(key.getPairHandle());
    }

    static synchronized void savePauseTime(long nowMs) {
        pauseTime = nowMs;
    }

    static synchronized void markResume(long nowMs) {
        if (pauseTime != 0 && nowMs - pauseTime > SESSION_TIMEOUT_MS) {
            secrets.clear();
            nativeHandles.clear();
        }
        pauseTime = 0;
    }
}
