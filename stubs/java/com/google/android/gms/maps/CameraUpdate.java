/*
 * A plain stand-in for play-services-maps (the map renderer, which needs Google Play services and is
 * not rebuilt): a camera move, to a point at a zoom or to the zoom that
 * fits a box into a view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** Where the camera ends up; density is the screen's pixels a dp. */
    CameraPosition apply(float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double world = Projection.TILE * density;
        double scale = Math.min(Math.max(1, width - 2 * padding) / ((east - west) * world),
                Math.max(1, height - 2 * padding) / ((south - north) * world));
        float fit = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(centre, fit);
    }
}
