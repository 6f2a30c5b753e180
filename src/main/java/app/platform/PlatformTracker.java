package app.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.analytics.AnalyticsTracker;

import java.util.List;

/**
 * The location tracker of the platform's LocationManager, the fallback when Play services give no
 * fix. Updates come on the calling thread's looper; the callback hears each fix, and onFinished
 * when no enabled provider can give one (its listeners take that as "no fix").
 */
public class PlatformTracker implements AnalyticsTracker, LocationListener {

    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager manager;
    private Callback callback;
    private boolean single;

    public PlatformTracker(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void startUpdates() {
        single = false;
        request();
    }

    @Override
    public void requestSingleUpdate() {
        single = true;
        request();
    }

    @SuppressLint("MissingPermission")
    private void request() {
        List<String> providers = manager.getProviders(true);
        try {
            // The passive provider only echoes the others' fixes: a single request would hear one twice.
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.myLooper());
            }
        } catch (SecurityException e) {
            manager.removeUpdates(this);
            providers.clear();
        }
        if (providers.isEmpty() && callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void stopUpdates() {
        manager.removeUpdates(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ignored) {
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (single) {
            stopUpdates();
        }
        if (callback != null) {
            callback.onLocationUpdate(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
