/*
 * Builds a JSON snapshot of device, app, Wi-Fi, SIM, accelerometer, storage and memory data, plus
 * coarse location, and a small event record of event id, session id and device time, and logs both
 * through PayLog. The constructor sets only the two UUIDs and the location listener;
 * toDeviceInfoJson calls initializeManagers, which gets system services only where
 * PermissionChecker allows it and then builds the inner snapshot classes. Their constructors read
 * the outer getters, so the manager fields must be set before any snapshot is built. A getter
 * whose service or sensor is missing reports "", 0 or false rather than failing. The IMEI, IMSI,
 * SIM serial and serial getters return empty strings. Session renewal depends on the caller
 * pairing setLastRefreshTime with refreshSessionIfExpired.
 */
package com.altatro.elbetor.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects device and application information.
 * Handles sensor data, network information, telephony details, and device attributes.
 * Uses PermissionChecker to decide which system services may be queried.
 */
class DeviceInfoCollector {

    /**
     * Set in initializeManagers and null before that; while it is null, the screen width and
     * height getters report 0.
     */
    private WindowManager mgrWindow;
    private WifiManager mgrWifi;
    /**
     * Connection info read once per initializeManagers call, and only when ACCESS_WIFI_STATE is
     * granted; the SSID, local IP and pre-Marshmallow MAC getters need both this and mgrWifi, or
     * they report "".
     */
    private WifiInfo infoWifi;
    /**
     * Obtained only when READ_PHONE_STATE is granted. Without that permission each telephony
     * getter falls back to "", 0 or false through its null check.
     */
    private TelephonyManager mgrTelephony;
    /**
     * Obtained only with ACCESS_COARSE_LOCATION; when it is null, requestUpdates registers nothing
     * and the tracker keeps whatever coordinates it already had.
     */
    private LocationManager mgrLocation;
    private ActivityManager mgrActivity;
    /**
     * The default accelerometer, or null when the device reports none; each sensor getter checks
     * it and then returns "" or 0.
     */
    private Sensor sensorInstance;
    private Context appContext;
    /**
     * The six cached snapshots are rebuilt together in initializeManagers and stay null until its
     * first call, so their accessors return null before toDeviceInfoJson has run once.
     */
    private DeviceInfoCollector.DeviceInfo cachedDeviceInfo;
    private DeviceInfoCollector.AppInfo cachedAppInfo;
    private DeviceInfoCollector.NetworkInfo cachedNetworkInfo;
    private DeviceInfoCollector.TelephonyInfo cachedTelephonyInfo;
    private DeviceInfoCollector.SensorInfo cachedSensorInfo;
    private DeviceInfoCollector.MemoryInfo cachedMemoryInfo;
    /**
     * Created once in the constructor and kept across rebuilds, so coordinates delivered by its
     * callbacks outlive any single snapshot.
     */
    private DeviceInfoCollector.LocationTracker locationTracker;
    /**
     * Random UUID string; the constructor sets the first one and generateEventId replaces it on
     * demand.
     */
    private String eventId;
    /**
     * Random UUID string for the session; besides the constructor, only refreshSessionIfExpired
     * replaces it, once the timeout has elapsed.
     */
    private String sessionId;
    /**
     * Starts at 0 and changes only through setLastRefreshTime; refreshSessionIfExpired measures
     * elapsed time from this value.
     */
    private long lastRefreshTime;

    /**
     * Prepares the identifiers and the location listener only; no system service is queried until
     * initializeManagers runs, so a context held here is first used for lookups later.
     */
    public DeviceInfoCollector(Context context) {
        this.appContext = context;
        this.locationTracker = new DeviceInfoCollector.LocationTracker();
        this.generateSessionId();
        this.generateEventId();
    }

    /**
     * Like the other telephony getters, this returns "" when mgrTelephony is null, because
     * sanitize turns the null into an empty string.
     */
    private String getNetworkOperatorName() {
        return this.sanitize(this.mgrTelephony != null ? this.mgrTelephony.getNetworkOperatorName() : null);
    }

    private float getSensorResolution() {
        return this.sensorInstance != null ? this.sensorInstance.getResolution() : 0.0F;
    }

    /**
     * From API 17 the result is the WebSettings default user agent, then "__", then the http.agent
     * system property; string concatenation writes "null" in that position if the property is
     * unset.
     */
    private String getUserAgent() {
        String userAgent = null;
        if(this.appContext != null) {
            String httpAgent = System.getProperty("http.agent");
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(this.appContext) + "__" + httpAgent;
            } else {
                // Stays the result when creating or querying the WebView throws, and in that case
                // it carries no "__" suffix.
                userAgent = "Unspecified";

                try {
                    userAgent = (new WebView(this.appContext)).getSettings().getUserAgentString();
                    userAgent = userAgent + "__" + httpAgent;
                } catch (Exception e) {
                    ;
                }
            }
        }

        return this.sanitize(userAgent);
    }

    private String getReleaseVersion() {
        return this.sanitize(android.os.Build.VERSION.RELEASE);
    }

    private String getBootloader() {
        return this.sanitize(android.os.Build.BOOTLOADER);
    }

    private String getEventId() {
        return this.eventId;
    }

    /**
     * Returns 0 when the package lookup throws, so 0 is also what a failed lookup looks like to
     * the JSON consumer.
     */
    private int getAppVersionCode() {
        int versionCode = 0;

        try {
            versionCode = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            ;
        }

        return versionCode;
    }

    private String getPackageName() {
        return this.sanitize(this.appContext.getPackageName());
    }

    private int getSensorType() {
        return this.sensorInstance != null ? this.sensorInstance.getType() : 0;
    }

    private String getFingerprint() {
        return this.sanitize(android.os.Build.FINGERPRINT);
    }

    /**
     * Below API 23, or without telephony access, the count is 0 rather than the real number of
     * slots.
     */
    private int getPhoneCount() {
        if(this.mgrTelephony != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return this.mgrTelephony.getPhoneCount();
        }
        return 0;
    }

    private String getBrand() {
        return this.sanitize(android.os.Build.BRAND);
    }

    /**
     * Any exception, including a null context, yields "" instead of propagating.
     */
    private String getAppVersionName() {
        try {
            return this.sanitize(this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins language and country with an underscore, e.g. "en" and "US" give "en_US"; a locale
     * with no country gives "en_".
     */
    private String getLocaleString() {
        String locale = null;
        if(this.appContext != null) {
            Locale currentLocale = this.appContext.getResources().getConfiguration().locale;
            locale = String.format("%1$s_%2$s", new Object[]{currentLocale.getLanguage(), currentLocale.getCountry()});
        }

        return this.sanitize(locale);
    }

    /**
     * Without a telephony manager the name stays null and sanitize returns "", not "Unknown".
     */
    private String getPhoneTypeName() {
        String typeName = null;
        if (this.mgrTelephony != null) {
            // Every type but PHONE_TYPE_GSM and PHONE_TYPE_CDMA,
            // including none and SIP, maps to "Unknown".
            switch(this.mgrTelephony.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    typeName = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    typeName = "CDMA";
                    break;
                default:
                    typeName = "Unknown";
            }
        }

        return this.sanitize(typeName);
    }

    private String getSensorVendor() {
        return this.sanitize(this.sensorInstance != null ? this.sensorInstance.getVendor() : null);
    }

    private String getProduct() {
        return this.sanitize(android.os.Build.PRODUCT);
    }

    private DeviceInfoCollector.NetworkInfo getNetworkInfo() {
        return this.cachedNetworkInfo;
    }

    private String getHost() {
        return this.sanitize(android.os.Build.HOST);
    }

    private String getHardware() {
        return this.sanitize(android.os.Build.HARDWARE);
    }

    /**
     * Build.getRadioVersion exists from API 14; on older levels, or when it returns null, the
     * value is "".
     */
    private String getRadioVersion() {
        return this.sanitize(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.os.Build.getRadioVersion() : null);
    }

    private int getSensorVersion() {
        return this.sensorInstance != null ? this.sensorInstance.getVersion() : 0;
    }

    /**
     * Compares with the literal "mounted", the value of Environment.MEDIA_MOUNTED, so a read-only
     * mount reports another state and counts as not mounted.
     */
    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    private String getOsVersion() {
        return this.sanitize(android.os.Build.VERSION.RELEASE);
    }

    private long getBuildTime() {
        return android.os.Build.TIME;
    }

    // Hardware identifiers are not collected; an empty value is reported instead.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImsi() {
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getSimSerial() {
        return "";
    }

    private String getSsid() {
        String ssid = null;
        if(this.mgrWifi != null && this.infoWifi != null) {
            ssid = this.infoWifi.getSSID();
        }

        // sanitize guarantees a non-null string before the quote removal; a UTF-8 name that
        // WifiInfo reports as "\"HomeNet\"" becomes "HomeNet".
        return this.sanitize(ssid).replaceAll("\"", "");
    }

    @SuppressLint("HardwareIds")
    private String getSerialNumber() {
        return "";
    }

    /**
     * Reads the platform CA store by its provider name "AndroidCAStore"; loading it with a null
     * stream and password is how that store is opened.
     */
    private List<String> getCertificateIssuers() {
        List issuers = new ArrayList();

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if(keyStore != null) {
                keyStore.load(null, null);
                Enumeration aliases = keyStore.aliases();

                while(aliases.hasMoreElements()) {
                    String x509Cert = (String)aliases.nextElement();
                    X509Certificate cert = (X509Certificate)keyStore.getCertificate(x509Cert);
                    // Only certificates whose alias starts with "user:", the prefix of
                    // user-installed entries, are kept. If one of the caught keystore exceptions
                    // occurs, the list gathered so far is returned, possibly empty.
                    if(x509Cert.startsWith("user:")) {
                        issuers.add(cert.getIssuerDN().getName());
                    }
                }
            }
        } catch (IOException e) {
            ;
        } catch (KeyStoreException e) {
            ;
        } catch (NoSuchAlgorithmException e) {
            ;
        } catch (CertificateException e) {
            ;
        }

        return issuers;
    }

    private String getUser() {
        return this.sanitize(android.os.Build.USER);
    }

    /**
     * Maps the exact densityDpi value to a bucket name, so only the eight listed constants match;
     * 480 gives "xxhdpi" but 400 gives "other". With no context this returns null, not "".
     */
    private String getScreenDensity() {
        if(this.appContext == null) {
            return null;
        } else {
            int density = this.appContext.getResources().getDisplayMetrics().densityDpi;
            String densityInString = null;
            switch(density) {
                case DisplayMetrics.DENSITY_LOW:
                    densityInString = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityInString = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityInString = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityInString = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_420:
                    densityInString = "420";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityInString = "xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_560:
                    densityInString = "560";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityInString = "xxxhdpi";
                    break;
                default:
                    densityInString = "other";
            }

            return this.sanitize(densityInString);
        }
    }

    private String getLocalIp() {
        String ip = null;
        if(this.mgrWifi != null && this.infoWifi != null) {
            // The platform stores the address as an int; formatIpAddress turns it into dotted
            // form, and without both managers the result is "".
            ip = this.formatIpAddress(this.infoWifi.getIpAddress());
        }

        return this.sanitize(ip);
    }

    /**
     * Reads the default display's size in pixels at the time of the call; 0 when no window manager
     * was obtained.
     */
    private int getScreenHeight() {
        int height = 0;
        if(this.mgrWindow != null) {
            Display display = this.mgrWindow.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }

        return height;
    }

    private String getSessionId() {
        return this.sessionId;
    }

    private void generateSessionId() {
        this.sessionId = UUID.randomUUID().toString();
    }

    private String getCodename() {
        return this.sanitize(android.os.Build.VERSION.CODENAME);
    }

    private int getScreenWidth() {
        int width = 0;
        if(this.mgrWindow != null) {
            Display display = this.mgrWindow.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        return width;
    }

    private int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private String getSimCountryIso() {
        return this.sanitize(this.mgrTelephony != null ? this.mgrTelephony.getSimCountryIso() : null);
    }

    private String getLanguage() {
        return this.sanitize(this.appContext != null ? this.appContext.getResources().getConfiguration().locale.getLanguage() : null);
    }

    private boolean isSensorAvailable() {
        return this.sensorInstance != null;
    }

    private DeviceInfoCollector.SensorInfo getSensorInfo() {
        return this.cachedSensorInfo;
    }

    /**
     * Reads /proc/cpuinfo line by line into a key-to-value map; an IOException returns whatever
     * was collected so far, possibly an empty map.
     */
    private HashMap<String, String> readCpuInfo() {
        HashMap cpuInfo = new HashMap();

        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);

            String line;
            while((line = br.readLine()) != null) {
                // Splitting on a colon followed by whitespace turns "processor\t: 0" into key
                // "processor" after trimming and value "0"; a line with no such separator, or one
                // whose value is empty, gives a single piece and is skipped.
                String[] detail = line.split(":\\s+");
                if(detail.length > 1) {
                    // HashMap.put overwrites, so on a multi-core device a repeated key such as
                    // "processor" keeps only the value from its last line.
                    cpuInfo.put(detail[0].trim(), detail[1]);
                }
            }

            br.close();
        } catch (IOException e) {
            ;
        }

        return cpuInfo;
    }

    private DeviceInfoCollector.LocationTracker getLocationInfo() {
        return this.locationTracker;
    }

    private DeviceInfoCollector.TelephonyInfo getTelephonyInfo() {
        return this.cachedTelephonyInfo;
    }

    private boolean isRoaming() {
        // False both without telephony access and when the network reports no roaming, so the two
        // cases look the same in the JSON.
        return this.mgrTelephony != null && this.mgrTelephony.isNetworkRoaming();
    }

    /**
     * The shared normalizer: null becomes "" and other values lose leading and trailing
     * whitespace, so callers can put results into JSON without null checks.
     */
    private String sanitize(String value) {
        return value == null?"":value.trim();
    }

    private long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private String getMmsUserAgent() {
        // The MMS user agent query is used only from API 19; earlier levels and missing telephony
        // access both give "".
        return this.sanitize(this.mgrTelephony != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT?this.mgrTelephony.getMmsUserAgent():null);
    }

    /**
     * Builds a new RootDetector on each call; without a context the answer is false.
     */
    private boolean isDeviceRooted() {
        return this.appContext != null ? (new RootDetector(this.appContext)).isRooted() : false;
    }

    private String getSimOperatorName() {
        return this.sanitize(this.mgrTelephony != null ? this.mgrTelephony.getSimOperatorName() : null);
    }

    private String getMmsUaProfUrl() {
        return this.sanitize(this.mgrTelephony != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT?this.mgrTelephony.getMmsUAProfUrl():null);
    }

    private float getSensorMaxRange() {
        return this.sensorInstance != null ? this.sensorInstance.getMaximumRange() : 0.0F;
    }

    private String getDefaultBrowser() {
        String defaultBrowser = null;
        if(this.appContext != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
            // Only activities accepting the default
            // category are considered.
            ResolveInfo resolveInfo = this.appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // No matching activity leaves the value null, which sanitize reports as "".
            if(resolveInfo != null) {
                defaultBrowser = resolveInfo.activityInfo.packageName;
            }
        }

        return this.sanitize(defaultBrowser);
    }

    private boolean isEmulator() {
        // Matches known build-property patterns of emulators. Because && binds tighter than ||,
        // the brand and device tests count only together: both must start with "generic" for that
        // clause to hold.
        return android.os.Build.FINGERPRINT.startsWith("generic") || android.os.Build.FINGERPRINT.startsWith("unknown") || android.os.Build.MODEL.contains("google_sdk") || android.os.Build.MODEL.contains("Emulator") || android.os.Build.MODEL.contains("Android SDK built for x86") || android.os.Build.MANUFACTURER.contains("Genymotion") || android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic") || "google_sdk".equals(android.os.Build.PRODUCT) || android.os.Build.PRODUCT.contains("vbox86p") || android.os.Build.DEVICE.contains("vbox86p") || android.os.Build.HARDWARE.contains("vbox86");
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        String androidId = null;
        try {
            if(this.appContext != null) {
                // "android_id" is the key behind Settings.Secure.ANDROID_ID; a missing context or
                // a thrown exception yields "".
                androidId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
            }
        } catch (Exception ex) {
            androidId = null;
        }
        return this.sanitize(androidId);
    }

    private String getTimeZoneId() {
        return this.sanitize(TimeZone.getDefault().getID());
    }

    private String getMacAddress() {
        // Below API 23 the address comes from WifiInfo; from 23 on it is read from the wlan0
        // network interface instead.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M?this.getWifiMacAddress():this.readWlanMacAddress();
    }

    private String formatIpAddress(int ipAddress) {
        return (ipAddress & 255) + "." + (ipAddress >> 8 & 255) + "." + (ipAddress >> 16 & 255) + "." + (ipAddress >> 24 & 255);
    }

    private String getDefaultSmsApp() {
        String defaultSmsApp = null;
        if(this.appContext != null) {
            Intent intent;
            // From API 19 the platform names the default SMS package; the SEND intent is pinned to
            // it when known, so the resolved activity comes from that package.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this.appContext);
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "content");
                if(defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }
            } else {
                // Before API 19 the resolved activity is whichever one handles viewing the SMS/MMS
                // conversation type.
                intent = new Intent("android.intent.action.VIEW");
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", "89000000000");
                intent.putExtra("sms_body", "body");
            }

            // MATCH_DEFAULT_ONLY limits resolution to activities in the default category; null
            // means nothing matched and the result is "".
            ResolveInfo resolveInfo = this.appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(resolveInfo != null) {
                defaultSmsApp = resolveInfo.activityInfo.packageName;
            }
        }

        return this.sanitize(defaultSmsApp);
    }

    @SuppressLint("HardwareIds")
    private String getWifiMacAddress() {
        String macAddress = null;
        if(this.mgrWifi != null && this.infoWifi != null) {
            macAddress = this.infoWifi.getMacAddress();
        }

        return this.sanitize(macAddress);
    }

    private float getSensorMinDelay() {
        return this.sensorInstance != null ? (float)this.sensorInstance.getMinDelay() : 0.0F;
    }

    private long getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private String readWlanMacAddress() {
        String macAddress = null;

        try {
            // Enumerates all network interfaces; an exception during enumeration leaves the
            // address null, reported as "".
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

            while(interfaces.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface)interfaces.nextElement();
                byte[] hardwareAddress = intf.getHardwareAddress();
                if(hardwareAddress != null && hardwareAddress.length != 0) {
                    StringBuilder buf = new StringBuilder();
                    byte[] currentMac = hardwareAddress;
                    int length = hardwareAddress.length;

                    for(int i = 0; i < length; ++i) {
                        byte aMac = currentMac[i];
                        // Formatting a Byte with %02X prints it as unsigned two-digit hex, so byte
                        // -86 prints as "AA"; each byte gets a trailing colon.
                        buf.append(String.format("%02X:", new Object[]{Byte.valueOf(aMac)}));
                    }

                    if(buf.length() > 0) {
                        // Removes the last colon, so bytes 0xAA and 0x0B give "AA:0B".
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    String formattedMac = buf.toString();
                    // Each interface with a hardware address is formatted, but only wlan0's result
                    // is kept; without a wlan0 interface the value stays null and becomes "".
                    if(intf.getName().equals("wlan0")) {
                        macAddress = formattedMac;
                    }
                }
            }
        } catch (Exception e) {
            ;
        }

        return this.sanitize(macAddress);
    }

    private String getDevice() {
        return this.sanitize(android.os.Build.DEVICE);
    }

    private String getManufacturer() {
        return this.sanitize(android.os.Build.MANUFACTURER);
    }

    private long getExternalStorageSize() {
        long totalSize = 0L;
        // When external storage is not mounted the size is reported as 0 rather than queried.
        if(this.isExternalStorageMounted()) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize;
            long totalBlocks;
            // From API 18 the long getters are used; before that the int getters are widened into
            // the long locals, so the product below is computed in long arithmetic.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

            // For example 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which
            // would not fit in an int.
            totalSize = totalBlocks * blockSize;
        }

        return totalSize;
    }

    private String getSensorName() {
        return this.sanitize(this.sensorInstance != null ? this.sensorInstance.getName() : null);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImei() {
        return "";
    }

    private DeviceInfoCollector.MemoryInfo getMemoryInfo() {
        return this.cachedMemoryInfo;
    }

    /**
     * Returns null without a context or PackageManager; otherwise the application label, or ""
     * when the package cannot be found.
     */
    private String getAppName() {
        String appName = "";
        if(this.appContext == null) {
            return null;
        } else {
            PackageManager pm = this.appContext.getPackageManager();
            if(pm == null) {
                return null;
            } else {
                ApplicationInfo appInfo = null;

                try {
                    // Looks up the app's own package; NameNotFoundException is swallowed and
                    // leaves appInfo null.
                    appInfo = pm.getApplicationInfo(this.appContext.getApplicationInfo().packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    ;
                }

                appName = (String)(appInfo != null?pm.getApplicationLabel(appInfo):"");
                return this.sanitize(appName);
            }
        }
    }

    /**
     * Total size in bytes of the data partition, using the same block arithmetic as
     * getExternalStorageSize but with no mount check.
     */
    private long getInternalStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long totalBlocks;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        return totalBlocks * blockSize;
    }

    private String getModel() {
        return this.sanitize(android.os.Build.MODEL);
    }

    private float getSensorPower() {
        return this.sensorInstance != null ? this.sensorInstance.getPower() : 0.0F;
    }

    private String getNetworkCountryIso() {
        return this.sanitize(this.mgrTelephony != null ? this.mgrTelephony.getNetworkCountryIso() : null);
    }

    private long getTotalRam() {
        long totalRam = 0L;

        // From API 16 ActivityManager supplies totalMem in bytes; this needs mgrActivity, which
        // initializeManagers sets.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if(this.mgrActivity != null) {
                this.mgrActivity.getMemoryInfo(memInfo);
                totalRam = memInfo.totalMem;
            }
        }

        // Fall back to /proc/meminfo when the ActivityManager gave no value
        if(totalRam == 0L) {
            try {
                RandomAccessFile memInfoFile = new RandomAccessFile("/proc/meminfo", "r");
                String load = memInfoFile.readLine();
                // All non-digits of the first line are removed, so "MemTotal:  3848000 kB" yields
                // 3848000 kB, which is converted to bytes to match the primary path.
                totalRam = (long)Integer.parseInt(load.replaceAll("\\D+", "")) * 1024L;
                memInfoFile.close();
            } catch (IOException e) {
                ;
            }
        }

        return totalRam;
    }

    private String getBoard() {
        return this.sanitize(android.os.Build.BOARD);
    }

    private String getDisplayVersion() {
        return this.sanitize(android.os.Build.DISPLAY);
    }

    @SuppressLint("MissingPermission")
    protected void initializeManagers() {
        if(this.appContext != null) {
            PermissionChecker permChecker = new PermissionChecker(this.appContext);
            // The Wi-Fi service is fetched through the application context; the connection info is
            // read only when ACCESS_WIFI_STATE is granted.
            this.mgrWifi = (WifiManager)this.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(this.mgrWifi != null && permChecker.hasPermission("android.permission.ACCESS_WIFI_STATE")) {
                this.infoWifi = this.mgrWifi.getConnectionInfo();
            }

            if(permChecker.hasPermission("android.permission.READ_PHONE_STATE")) {
                this.mgrTelephony = (TelephonyManager)this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            }

            if(permChecker.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                this.mgrLocation = (LocationManager)this.appContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // The activity and window services need no permission check and are fetched whenever a
            // context exists.
            this.mgrActivity = (ActivityManager)this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            this.mgrWindow = (WindowManager)this.appContext.getSystemService(Context.WINDOW_SERVICE);
            SensorManager mgrSensor = (SensorManager)this.appContext.getSystemService(Context.SENSOR_SERVICE);
            // When the device has none, sensorInstance stays
            // null and the sensor section is sent as an empty object.
            if(mgrSensor != null && mgrSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                this.sensorInstance = mgrSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }

        // The snapshots are built only after the manager fields are set, because their
        // constructors read those fields; building them first would record "" and 0 for every
        // service-backed value.
        this.cachedSensorInfo = new DeviceInfoCollector.SensorInfo();
        this.cachedTelephonyInfo = new DeviceInfoCollector.TelephonyInfo();
        this.cachedNetworkInfo = new DeviceInfoCollector.NetworkInfo();
        this.cachedDeviceInfo = new DeviceInfoCollector.DeviceInfo();
        this.cachedAppInfo = new DeviceInfoCollector.AppInfo();
        this.cachedMemoryInfo = new DeviceInfoCollector.MemoryInfo();
        // Registers the tracker on each initialization; with a null location manager nothing is
        // registered and the current coordinates stay.
        this.locationTracker.requestUpdates(this.mgrLocation);
    }

    protected void generateEventId() {
        // Replaces only the event id; the session id is left alone, so several events can share
        // one session.
        this.eventId = UUID.randomUUID().toString();
    }

    /**
     * Reports the current event id, session id and device clock; any exception gives null instead
     * of a partial object.
     */
    public JSONObject toEventJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("eventID", this.getEventId());
            json.put("device_time", this.getCurrentTimeMillis());
            json.put("sessionID", this.getSessionId());
            PayLog.logInfo("Event", json.toString());
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * keyStatus decides which optional sections appear, through the KeyBase flag checks below;
     * device, app, wifi, sensor and memory sections are always attempted.
     */
    public JSONObject toDeviceInfoJson(int keyStatus) {
        try {
            // Re-running initialization here means each payload reflects fresh snapshots and the
            // permissions granted at the time of the call.
            this.initializeManagers();
            JSONObject json = new JSONObject();
            json.put("device", this.getDeviceInfoAccessor().toJson());
            json.put("app", this.getAppInfo().toJson());
            // The SIM section is added only when KeyBase.hasVerifiedFlag accepts keyStatus.
            if(com.altatro.elbetor.sdk.KeyBase.hasVerifiedFlag(keyStatus)) {
                json.put("sim", this.getTelephonyInfo().toJson());
            }

            json.put("wifi", this.getNetworkInfo().toJson());
            // Without an accelerometer the sensor key still appears, holding an empty object.
            json.put("sensor", this.getSensorInfo().isAvailable()?this.getSensorInfo().toJson():new JSONObject());
            json.put("memory", this.getMemoryInfo().toJson());
            // The location section is added only when KeyBase.hasLockedFlag accepts keyStatus.
            if(KeyBase.hasLockedFlag(keyStatus)) {
                json.put("location", this.getLocationInfo().toJson());
            }

            PayLog.logInfo("DeviceInfo", json.toString());
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Renews the session when the gap reaches the timeout. If timeoutMillis were 1,800,000 with
     * lastRefreshTime 1,000,000, a currentTime of 2,900,000 gives 1,900,000 and a new id. The
     * stored time is not updated here; callers must call setLastRefreshTime.
     */
    protected void refreshSessionIfExpired(long currentTime) {
        if(currentTime - this.lastRefreshTime >= SdkHelper.timeoutMillis) {
            this.generateSessionId();
        }
    }

    protected void setLastRefreshTime(long time) {
        this.lastRefreshTime = time;
    }

    protected DeviceInfoCollector.AppInfo getAppInfo() {
        return this.cachedAppInfo;
    }

    protected DeviceInfoCollector.DeviceInfo getDeviceInfoAccessor() {
        return this.cachedDeviceInfo;
    }


    /**
     * Snapshot of SIM and carrier data copied from the outer getters at construction; with no
     * setters, its values stay fixed until initializeManagers builds a new one.
     */
    private class TelephonyInfo {

        private String imei;
        private String phoneType;
        private String networkOperatorName;
        private String simCountryIso;
        private String simOperatorName;
        private String simSerial;
        private String networkCountryIso;
        private String mmsAgent;
        private String mmsUrl;
        private int simCount;
        private boolean roaming;
        private String imsi;

        private TelephonyInfo() {
            this.imei = DeviceInfoCollector.this.getImsi();
            this.phoneType = DeviceInfoCollector.this.getPhoneTypeName();
            this.networkOperatorName = DeviceInfoCollector.this.getNetworkOperatorName();
            this.simOperatorName = DeviceInfoCollector.this.getSimOperatorName();
            this.simSerial = DeviceInfoCollector.this.getSimSerial();
            this.roaming = DeviceInfoCollector.this.isRoaming();
            this.networkCountryIso = DeviceInfoCollector.this.getNetworkCountryIso();
            this.simCountryIso = DeviceInfoCollector.this.getSimCountryIso();
            this.simCount = DeviceInfoCollector.this.getPhoneCount();
            this.mmsAgent = DeviceInfoCollector.this.getMmsUserAgent();
            this.mmsUrl = DeviceInfoCollector.this.getMmsUaProfUrl();
            this.imsi = DeviceInfoCollector.this.getImei();
        }

        private String getImsi() {
            return this.imei;
        }

        private String getMmsAgent() {
            return this.mmsAgent;
        }

        private String getMmsUrl() {
            return this.mmsUrl;
        }

        private String getNetworkCountryIso() {
            return this.networkCountryIso;
        }

        private String getNetworkOperatorName() {
            return this.networkOperatorName;
        }

        private int getSimCount() {
            return this.simCount;
        }

        private String getPhoneType() {
            return this.phoneType;
        }

        private String getSimCountryIso() {
            return this.simCountryIso;
        }

        private String getSimOperatorName() {
            return this.simOperatorName;
        }

        private String getSimSerial() {
            return this.simSerial;
        }

        private boolean isRoaming() {
            return this.roaming;
        }

        /**
         * Maps the snapshot to JSON keys; the IMSI and imei keys both carry the empty strings from
         * the outer identifier getters, roaming is written as 1 or 0, and simCount is 0 when
         * unknown.
         */
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("IMSI", this.getImsi());
                json.put("phoneType", this.getPhoneType());
                json.put("networkOperatorName", this.getNetworkOperatorName());
                json.put("simOperatorName", this.getSimOperatorName());
                json.put("simCountryIso", this.getSimCountryIso());
                json.put("networkCountryIso", this.getNetworkCountryIso());
                json.put("simCount", this.getSimCount());
                json.put("simSerial", this.getSimSerial());
                json.put("roaming", this.isRoaming() ? 1 : 0);
                json.put("mmsAgent", this.getMmsAgent());
                json.put("mmsUrl", this.getMmsUrl());
                json.put("imei", this.getImei());
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        public String getImei() {
            return this.imsi;
        }
    }

    /**
     * Snapshot of the default accelerometer's properties taken at construction; when no sensor
     * exists, the names are "" and the numbers 0.
     */
    private class SensorInfo {

        private boolean available;
        private String name;
        private String vendor;
        private int version;
        private int type;
        private float maxRange;
        private float minDelay;
        private float resolution;

        private SensorInfo() {
            // Recorded so toDeviceInfoJson can send an empty object instead of a block of zeros
            // when no accelerometer exists.
            this.available = DeviceInfoCollector.this.isSensorAvailable();
            this.name = DeviceInfoCollector.this.getSensorName();
            this.vendor = DeviceInfoCollector.this.getSensorVendor();
            this.version = DeviceInfoCollector.this.getSensorVersion();
            this.type = DeviceInfoCollector.this.getSensorType();
            DeviceInfoCollector.this.getSensorPower();
            this.resolution = DeviceInfoCollector.this.getSensorResolution();
            this.minDelay = DeviceInfoCollector.this.getSensorMinDelay();
            this.maxRange = DeviceInfoCollector.this.getSensorMaxRange();
        }

        private float getMaxRange() {
            return this.maxRange;
        }

        private float getMinDelay() {
            return this.minDelay;
        }

        private String getName() {
            return this.name;
        }

        private float getResolution() {
            return this.resolution;
        }

        private int getType() {
            return this.type;
        }

        private String getVendor() {
            return this.vendor;
        }

        private int getVersion() {
            return this.version;
        }

        private boolean isAvailable() {
            return this.available;
        }

        /**
         * Float values are widened to double before being put into the JSONObject; any exception
         * gives null.
         */
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("name", this.getName());
                json.put("vendor", this.getVendor());
                json.put("version", this.getVersion());
                json.put("type", this.getType());
                json.put("maxRange", (double)this.getMaxRange());
                json.put("minDelay", (double)this.getMinDelay());
                json.put("resolution", (double)this.getResolution());
                return json;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Snapshot of build properties, display, locale, default apps, user CA issuers, root and
     * emulator flags, and CPU details, gathered once in the constructor.
     */
    protected class DeviceInfo {

        private boolean simulator;
        private boolean rooted;
        private int screenHeight;
        private int screenWidth;
        private int sdkVersion;
        private long buildTime;
        private String cpuInfo;
        private String locale;
        private String timeZone;
        private String screenDensity;
        private String codename;
        private String osVersion;
        private String bootloader;
        private List<String> certificates;
        private String board;
        private String device;
        private String fingerprint;
        private String manufacturer;
        private String androidId;
        private String releaseVersion;
        private String model;
        private String product;
        private String radioVersion;
        private String serial;
        private String displayVersion;
        private String hardware;
        private String buildBrand;
        private String buildHost;
        private String buildUser;
        private String defaultBrowser;
        private String defaultSms;

        private DeviceInfo() {
            // releaseVersion and osVersion both end up holding Build.VERSION.RELEASE through two
            // different getters, so the two JSON keys carry the same string.
            this.releaseVersion = DeviceInfoCollector.this.getOsVersion();
            this.codename = DeviceInfoCollector.this.getCodename();
            this.manufacturer = DeviceInfoCollector.this.getManufacturer();
            this.model = DeviceInfoCollector.this.getModel();
            this.product = DeviceInfoCollector.this.getProduct();
            this.fingerprint = DeviceInfoCollector.this.getFingerprint();
            this.hardware = DeviceInfoCollector.this.getHardware();
            this.radioVersion = DeviceInfoCollector.this.getRadioVersion();
            this.device = DeviceInfoCollector.this.getDevice();
            DeviceInfoCollector.this.getImei();
            this.androidId = DeviceInfoCollector.this.getAndroidId();
            this.board = DeviceInfoCollector.this.getBoard();
            this.displayVersion = DeviceInfoCollector.this.getDisplayVersion();
            this.buildBrand = DeviceInfoCollector.this.getBrand();
            this.buildHost = DeviceInfoCollector.this.getHost();
            this.buildTime = DeviceInfoCollector.this.getBuildTime();
            this.buildUser = DeviceInfoCollector.this.getUser();
            this.serial = DeviceInfoCollector.this.getSerialNumber();
            this.osVersion = DeviceInfoCollector.this.getReleaseVersion();
            this.sdkVersion = DeviceInfoCollector.this.getSdkVersion();
            this.screenDensity = DeviceInfoCollector.this.getScreenDensity();
            this.screenHeight = DeviceInfoCollector.this.getScreenHeight();
            this.screenWidth = DeviceInfoCollector.this.getScreenWidth();
            this.simulator = DeviceInfoCollector.this.isEmulator();
            this.bootloader = DeviceInfoCollector.this.getBootloader();
            this.timeZone = DeviceInfoCollector.this.getTimeZoneId();
            DeviceInfoCollector.this.getTimeZoneOffset();
            // Receives only the language code, e.g. "en", not the "en_US" form that
            // getLocaleString builds.
            this.locale = DeviceInfoCollector.this.getLanguage();
            DeviceInfoCollector.this.getLocaleString();
            this.defaultBrowser = DeviceInfoCollector.this.getDefaultBrowser();
            this.defaultSms = DeviceInfoCollector.this.getDefaultSmsApp();
            // Issuer names of user-installed CA certificates; an empty list when there are none or
            // the store cannot be read.
            this.certificates = DeviceInfoCollector.this.getCertificateIssuers();
            this.rooted = DeviceInfoCollector.this.isDeviceRooted();
            HashMap cpuInfoHashMap = DeviceInfoCollector.this.readCpuInfo();
            StringBuilder builder = new StringBuilder();
            int i = 0;

            // Joins the cpuinfo entries as key=value pairs separated by ';'
            for(Iterator iter = cpuInfoHashMap.keySet().iterator(); iter.hasNext(); ++i) {
                String key = (String)iter.next();
                builder.append(key);
                builder.append("=");
                builder.append((String)cpuInfoHashMap.get(key));
                // Adds the separator after every entry but the last: with three entries i runs 0,
                // 1, 2 and ';' follows only 0 and 1.
                if(i < cpuInfoHashMap.size() - 1) {
                    builder.append(";");
                }
            }

            this.cpuInfo = builder.toString();
        }

        private int getSdkVersion() {
            return this.sdkVersion;
        }

        protected String getSerial() {
            return this.serial;
        }

        private String getDefaultSms() {
            return this.defaultSms;
        }

        private String getTimeZone() {
            return this.timeZone;
        }

        private boolean isRooted() {
            return this.rooted;
        }

        private boolean isSimulator() {
            return this.simulator;
        }

        /**
         * Maps the fields to JSON keys, writing the simulator and root flags as 1 or 0; any
         * exception returns null instead of a partial object.
         */
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("releaseBuildVersion", this.getReleaseVersion());
                json.put("buildVersionCodeName", this.getCodename());
                json.put("manufacturer", this.getManufacturer());
                json.put("model", this.getModel());
                json.put("product", this.getProduct());
                json.put("fingerprint", this.getFingerprint());
                json.put("hardware", this.getHardware());
                json.put("radioVersion", this.getRadioVersion());
                json.put("device", this.getDevice());
                json.put("deviceID", this.getAndroidId());
                json.put("board", this.getBoard());
                json.put("displayVersion", this.getDisplayVersion());
                json.put("buildBrand", this.getBuildBrand());
                json.put("buildHost", this.getBuildHost());
                json.put("buildTime", this.getBuildTime());
                json.put("buildUser", this.getBuildUser());
                json.put("serial", this.getSerial());
                json.put("osVersion", this.getOsVersion());
                json.put("sdkVersion", this.getSdkVersion());
                json.put("bootloader", this.getBootloader());
                json.put("screenDensity", this.getScreenDensity());
                json.put("screenHeight", this.getScreenHeight());
                json.put("screenWidth", this.getScreenWidth());
                json.put("simulator", this.isSimulator() ? 1 : 0);
                json.put("timeZone", this.getTimeZone());
                json.put("locale", this.getLocale());
                json.put("defaultBrowser", this.getDefaultBrowser());
                json.put("defaultSms", this.getDefaultSms());
                json.put("cpu", this.getCpuInfo());
                json.put("root", this.isRooted() ? 1 : 0);
                // Copies the issuer names into a JSON array in list order; an empty list gives [].
                JSONArray array = new JSONArray();
                Iterator iterator = this.getCertificates().iterator();

                while(iterator.hasNext()) {
                    array.put((String)iterator.next());
                }

                json.put("certificates", array);
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        private String getAndroidId() {
            return this.androidId;
        }

        private String getBoard() {
            return this.board;
        }

        private String getBootloader() {
            return this.bootloader;
        }

        private String getDefaultBrowser() {
            return this.defaultBrowser;
        }

        private String getBuildBrand() {
            return this.buildBrand;
        }

        private String getBuildHost() {
            return this.buildHost;
        }

        private long getBuildTime() {
            return this.buildTime;
        }

        private String getBuildUser() {
            return this.buildUser;
        }

        private String getCodename() {
            return this.codename;
        }

        private String getCpuInfo() {
            return this.cpuInfo;
        }

        private List<String> getCertificates() {
            return this.certificates;
        }

        private String getDevice() {
            return this.device;
        }

        private String getDisplayVersion() {
            return this.displayVersion;
        }

        private String getFingerprint() {
            return this.fingerprint;
        }

        private String getHardware() {
            return this.hardware;
        }

        private String getLocale() {
            return this.locale;
        }

        protected String getManufacturer() {
            return this.manufacturer;
        }

        protected String getModel() {
            return this.model;
        }

        protected String getOsVersion() {
            return this.osVersion;
        }

        private String getProduct() {
            return this.product;
        }

        private String getRadioVersion() {
            return this.radioVersion;
        }

        private String getReleaseVersion() {
            return this.releaseVersion;
        }

        private String getScreenDensity() {
            return this.screenDensity;
        }

        private int getScreenHeight() {
            return this.screenHeight;
        }

        private int getScreenWidth() {
            return this.screenWidth;
        }
    }

    /**
     * Snapshot of the host app's version name, version code, package name and label, taken at
     * construction.
     */
    protected class AppInfo {

        private String appVersionName;
        private Integer appVersionCode;
        private String packageName;
        private String appName;

        private AppInfo() {
            this.appVersionName = DeviceInfoCollector.this.getAppVersionName();
            // 0 here means either a real version code of 0 or a failed package lookup.
            this.appVersionCode = Integer.valueOf(DeviceInfoCollector.this.getAppVersionCode());
            this.packageName = DeviceInfoCollector.this.getPackageName();
            this.appName = DeviceInfoCollector.this.getAppName();
        }

        private String getAppName() {
            return this.appName;
        }

        private Integer getAppVersionCode() {
            return this.appVersionCode;
        }

        protected String getAppVersionName() {
            return this.appVersionName;
        }

        protected String getPackageName() {
            return this.packageName;
        }

        /**
         * Maps the four app fields to JSON; any exception returns null.
         */
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("appVersionName", this.getAppVersionName());
                json.put("appVersionCode", this.getAppVersionCode());
                json.put("packageName", this.getPackageName());
                json.put("appName", this.getAppName());
                return json;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Snapshot of total RAM and internal and external storage sizes in bytes, plus whether
     * external storage is mounted.
     */
    private class MemoryInfo {

        private long totalRam;
        private long totalExternal;
        private long totalInternal;
        private boolean externalSdCard;

        private MemoryInfo() {
            this.externalSdCard = DeviceInfoCollector.this.isExternalStorageMounted();
            this.totalRam = DeviceInfoCollector.this.getTotalRam();
            this.totalInternal = DeviceInfoCollector.this.getInternalStorageSize();
            // Reported as 0 when external storage is not mounted, matching externalSdCard being
            // false.
            this.totalExternal = DeviceInfoCollector.this.getExternalStorageSize();
        }

        private long getTotalExternal() {
            return this.totalExternal;
        }

        private long getTotalInternal() {
            return this.totalInternal;
        }

        private long getTotalRam() {
            return this.totalRam;
        }

        private boolean hasExternalSdCard() {
            return this.externalSdCard;
        }

        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("hasExternalSDCard", this.hasExternalSdCard() ? 1 : 0);
                // Byte counts are written as decimal strings, not JSON numbers, and the mount flag
                // as 1 or 0.
                json.put("totalRAM", String.valueOf(this.getTotalRam()));
                json.put("totalInternalMemorySize", String.valueOf(this.getTotalInternal()));
                json.put("totalExternalMemorySize", String.valueOf(this.getTotalExternal()));
                return json;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Location listener that keeps the latest network-provider coordinates; they start at 0.0 and
     * are changed by requestUpdates and by callbacks.
     */
    private class LocationTracker implements LocationListener {

        private double latitude;
        private double longitude;
        private long minTime;
        private long minDistance;

        private LocationTracker() {
            // Minimum time between updates, in milliseconds, passed to requestLocationUpdates.
            this.minTime = 15000L;
            // Minimum distance between updates, in meters; the long is widened to the float
            // parameter of requestLocationUpdates.
            this.minDistance = 15000L;
        }

        private double getLatitude() {
            return this.latitude;
        }

        private void requestUpdates(LocationManager locationManager) {
            Double[] positionCoords = new Double[]{Double.valueOf(0.0D), Double.valueOf(0.0D)};
            if(locationManager != null) {
                try {
                    // Uses the network provider and delivers callbacks on the main looper, so
                    // onLocationChanged runs on the main thread.
                    locationManager.requestLocationUpdates("network", this.minTime, this.minDistance, this, Looper.getMainLooper());
                    // The last known fix seeds the coordinates at once, without waiting for the
                    // first callback.
                    Location lastKnown = locationManager.getLastKnownLocation("network");
                    if(lastKnown != null) {
                        positionCoords[0] = Double.valueOf(lastKnown.getLatitude());
                        positionCoords[1] = Double.valueOf(lastKnown.getLongitude());
                    }
                } catch (Exception e) {
                    ;
                }
            }

            // Keep the previous coordinates when no new value was obtained
            this.latitude = positionCoords[0].doubleValue() != 0.0D ? positionCoords[0].doubleValue() : this.latitude;
            this.longitude = positionCoords[1].doubleValue() != 0.0D ? positionCoords[1].doubleValue() : this.longitude;
        }

        private double getLongitude() {
            return this.longitude;
        }

        @SuppressLint("DefaultLocale")
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                // Two decimal places in the default locale, e.g. 52.5163 becomes "52.52"; where
                // the locale uses a comma separator it prints "52,52".
                json.put("latitude", String.format("%.2f", new Object[]{Double.valueOf(this.getLatitude())}));
                json.put("longitude", String.format("%.2f", new Object[]{Double.valueOf(this.getLongitude())}));
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Overwrites both coordinates with each fix, including 0.0 values, which
            // requestUpdates would skip.
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
            ;
        }

        @Override
        public void onProviderEnabled(String provider) {
            ;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            ;
        }
    }

    /**
     * Snapshot of local IP, SSID, user agent and MAC address read once at construction; missing
     * Wi-Fi data appears as "".
     */
    private class NetworkInfo {

        private String localIp;
        private String macAddress;
        private String userAgent;
        private String ssid;

        private NetworkInfo() {
            this.localIp = DeviceInfoCollector.this.getLocalIp();
            this.ssid = DeviceInfoCollector.this.getSsid();
            // On API levels below 17 this builds a WebView to read its user agent; a failure there
            // gives "Unspecified".
            this.userAgent = DeviceInfoCollector.this.getUserAgent();
            this.macAddress = DeviceInfoCollector.this.getMacAddress();
        }

        private String getLocalIp() {
            return this.localIp;
        }

        private String getMacAddress() {
            return this.macAddress;
        }

        private String getSsid() {
            return this.ssid;
        }

        private String getUserAgent() {
            return this.userAgent;
        }

        /**
         * Maps the four network fields to JSON keys, including the uppercase SSID key; any
         * exception returns null.
         */
        private JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("macAddress", this.getMacAddress());
                json.put("localIp", this.getLocalIp());
                json.put("SSID", this.getSsid());
                json.put("userAgent", this.getUserAgent());
                return json;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
