/*
 * Builds a new map LatLng from a ClusterItem's latitude and longitude.
 */
package app.cluster;

import com.google.android.gms.maps.model.LatLng;

public final class PositionUtils {

    public static LatLng toLatLng(ClusterItem locatable){
        //Converting to map location
        return new LatLng(locatable.getLatitude(), locatable.getLongitude());
    }

}
