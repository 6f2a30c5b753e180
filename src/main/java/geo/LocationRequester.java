package geo;

import android.location.Location;

import app.platform.PlatformTracker;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.toolset.location.GeolocationManager;

/**
 * Once the location trackers are done, hands the listener the newest fix the device keeps, if
 * there is one and the app may read it.
 */
public final class LocationRequester {

    private LocationRequester() {
    }

    public static void request(GeolocationManager.Listener listener) {
        Location best = new PlatformTracker(MBSClient.getInstance()).getLastLocation();
        if (best != null) {
            listener.onLocationReceived(best);
        }
    }
}
