package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The tracker used when Play services are present: it asks the system's fused location provider
 * (the Play services location client is not among the libraries this build links).
 */
public class AnalyticsTrackerImpl implements AnalyticsTracker, LocationListener {

    private static final String FUSED = "fused";

    private final LocationManager manager;
    private Callback callback;
    private boolean single;

    public AnalyticsTrackerImpl(Context context) {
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
        try {
            manager.requestLocationUpdates(FUSED, 5000, 10, this, Looper.myLooper());
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    @Override
    public void stopUpdates() {
        manager.removeUpdates(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastLocation() {
        try {
            return manager.getLastKnownLocation(FUSED);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationUpdate(location);
        }
        if (single) {
            // The fix answers the request; onFinished would tell the manager there was none, and it
            // would ask the platform tracker again, whose second fix drives an action flow twice.
            stopUpdates();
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
