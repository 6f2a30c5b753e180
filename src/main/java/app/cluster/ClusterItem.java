/*
 * Joins the maps-utils cluster item contract with Locatable, so one object can serve both.
 */
package app.cluster;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem extends com.google.maps.android.clustering.ClusterItem, Locatable {
    @Override
    LatLng getPosition();
}
