/*
 * Builds route URIs and launches external apps for them, and checks location settings, permissions
 * and hardware. buildRouteUri fills a route pattern with two coordinate pairs. tryOpenExternalApp
 * starts a VIEW intent for that URI only when the named package can handle it and is enabled. The
 * methods are static and share no state.
 */
package app.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import app.cluster.Locatable;

import java.util.List;
import java.util.Locale;

public final class GeoIntentHelper {

    /**
     * The pattern must take four %f placeholders in this order: origin latitude, origin longitude,
     * destination latitude, destination longitude. Locale.US keeps a dot as the decimal separator,
     * so 55.75 formats as "55.750000" and never as "55,750000".
     */
    public static Uri buildRouteUri(String routePattern, Location from, Locatable to) {
        return Uri.parse(String.format(
                Locale.US,
                routePattern,
                from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude()));
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough; the result is false only when both are
        // off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasLocationPermission(Context context) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both fine
        // and coarse location are granted. Granted plus denied gives -1, and both denied gives -2.
        int sumPermissions =
                androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) +
                        androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return sumPermissions == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationFeature(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // True when the device reports GPS or network location hardware.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    /**
     * Returns true only when the activity was actually started.
     */
    public static boolean tryOpenExternalApp(Activity context, String appPackageName, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to one package means only that app is queried and launched; the
        // system chooser never appears.
        intent.setPackage(appPackageName);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        // An empty match list means the package is missing or cannot view this URI.
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            try {
                // An installed app can still be disabled; a package that disappears between the
                // two checks throws NameNotFoundException and counts as not openable.
                isIntentSafe = packageManager.getApplicationInfo(appPackageName, 0).enabled;
            } catch (PackageManager.NameNotFoundException ignored) {
                isIntentSafe = false;
            }
        }

        if (isIntentSafe) {
            context.startActivity(intent);
        }

        return isIntentSafe;
    }

}
