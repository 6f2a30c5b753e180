/*
 * Static entry points for push registration, map and analytics factories, Play services checks and
 * external navigation or store links. The push methods take the Application and treat it as a
 * PushSettingsSource as well. openNavigationApp tries a navigation app first and falls back to a
 * maps app, using GeoIntentHelper for both the URI and the launch.
 */
package app.services;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import app.analytics.AnalyticsTracker;
import app.analytics.AnalyticsTrackerImpl;
import app.cluster.BitmapCache;
import app.cluster.ClusterItem;
import app.cluster.Locatable;
import app.cluster.RenderOptions;
import app.form.schema.PushSettingsSource;
import app.form.schema.PushSettings;
import app.form.schema.PushSettingsImpl;
import app.form.schema.PushSettingsProvider;

import com.valritix.mbcphone.ms.maps.GoogleApiMapProvider;
import com.valritix.mbcphone.ms.maps.MapProvider;
import com.valritix.mbcphone.ms.push.FCMInteractionService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class PushServiceHelper {

    public static boolean initPush(Application application, PushSettingsProvider pushSettingsProvider) {
        try {
            // The application must also be a PushSettingsSource. Any exception, including a failed
            // cast, makes this return false.
            FCMInteractionService.requestTokens((PushSettingsSource) application, application);
            // True only means requestTokens returned without throwing.
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static PushSettings createPushSettings(
            String senderId,
            String projectId,
            String applicationId,
            String apiKey) {

        // senderId may be null, but a null projectId, applicationId or apiKey gives null. For
        // example ("1", "p", "a", null) returns null.
        return projectId != null && applicationId != null && apiKey != null ?
                new PushSettingsImpl(senderId, projectId, applicationId, apiKey) : null;
    }

    public static AnalyticsTracker createAnalyticsTracker(Context context) {
        return new AnalyticsTrackerImpl(context);
    }

    public static MapProvider<ClusterItem> createMapProvider(
            RenderOptions renderOptions,
            BitmapCache bitmapCache) {

        return new GoogleApiMapProvider(renderOptions, bitmapCache);
    }

    public static boolean isPushServiceRunning(Application application) {
        // The cast is not guarded here, so an application that is not a PushSettingsSource throws
        // instead of returning false.
        return FCMInteractionService.applyTokenConfig((PushSettingsSource) application, application);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Only SUCCESS counts. Statuses such as a required update or disabled services are treated
        // as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean openNavigationApp(Activity context, Location from, Locatable to) {
        // The navigation app is tried first with its own scheme URI; false means it is missing,
        // disabled or cannot open the URI.
        boolean opened = GeoIntentHelper.tryOpenExternalApp(
                context, "ru.yandex.yandexnavi",
                GeoIntentHelper.buildRouteUri("yandexnavi://build_route_on_map?lat_from=%f&lon_from=%f&lat_to=%f&lon_to=%f", from, to));

        if (!opened) {
            // The fallback uses an http route URI but is still bound to the maps package, so a
            // browser never opens it.
            opened = GeoIntentHelper.tryOpenExternalApp(
                    context, "com.google.android.apps.maps",
                    GeoIntentHelper.buildRouteUri("http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", from, to));
        }

        return opened;
    }

    public static void openAppStore(Activity context, String packageId) {
        try {
            // The market: scheme is handled only when a store app is installed; otherwise
            // ActivityNotFoundException selects the web URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    public static void restartPush(Application application) {
        // The body only disables auto-initialization through FCMInteractionService.
        FCMInteractionService.disableAutoInit(application);
    }

}
