package app.analytics;

import android.location.Location;

/**
 * A source of location fixes for GeolocationManager: continuous updates or a single one, heard
 * through the callback.
 */
public interface AnalyticsTracker {

    interface Callback {
        /** A single request was answered, or no fix can come. */
        void onFinished();

        void onLocationUpdate(Location location);
    }

    void setCallback(Callback callback);

    void startUpdates();

    void requestSingleUpdate();

    void stopUpdates();

    Location getLastLocation();
}
