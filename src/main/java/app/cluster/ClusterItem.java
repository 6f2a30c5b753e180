package app.cluster;

import com.google.android.gms.maps.model.LatLng;

import y7.b_2;

/**
 * getPosition is redeclared so that it returns a LatLng.
 */
public interface ClusterItem extends b_2, Locatable {
    @Override
    LatLng getPosition();
}
