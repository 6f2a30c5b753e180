package core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.client.CookieStore;

import com.valritix.mbcphone.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Cookie;

/**
 * What the app tells the bank about itself and the device: the device id (made once and kept with
 * the server settings), model, OS and app version, the PIN hash bound to the device, and the
 * cookies a fresh session starts with (none; the server's own cookies are kept by the jar).
 */
public final class AppInfo {

    private static boolean locationGranted = true;
    private static boolean testing;

    private AppInfo() {
    }

    public static String getDeviceId(Context context) {
        return getDeviceId(new CookieStore(context.getApplicationContext()));
    }

    /**
     * The value put before a key id that the fingerprint cipher encrypts: this device's id.
     */
    public static String getEncryptionPrefix(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceId(CookieStore store) {
        String deviceId = store.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            store.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /** SHA-256 of the PIN and the device id, in hex: the same PIN on another device differs. */
    public static String hashPin(String pin, String deviceId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((pin + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersion(Context context) {
        return getAppVersion();
    }

    /** Android gives apps no hardware address; this is the value it reports instead. */
    public static String getDeviceMac() {
        return "02:00:00:00:00:00";
    }

    public static String getServerUrl(CookieStore store) {
        return store.getServerUrl();
    }

    public static List<Cookie> getCookies(CookieStore store) {
        return new ArrayList<>();
    }

    public static List<Cookie> createCookies(CookieStore store) {
        return getCookies(store);
    }

    public static void setLocationGranted(boolean granted) {
        locationGranted = granted;
    }

    /** Whether the user let the app use the location. */
    public static boolean isEnabled() {
        return locationGranted;
    }

    public static void setTesting(boolean value) {
        testing = value;
    }

    /** OnePlus date pickers, which the picker dialog stretches to full width, lose their header panel. */
    public static boolean shouldHideDatePickerHeader() {
        return Build.MANUFACTURER.equalsIgnoreCase("oneplus");
    }
}
