/*
 * A plain stand-in for play-services-maps (the map renderer, which needs Google Play services and is
 * not rebuilt): turns map points into the view's pixels and back, a
 * web-mercator world of 256 dp at zoom 0 centred on the camera's target.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE = 256;

    private final double centreX, centreY, scale;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        centreX = x(camera.target.longitude);
        centreY = y(camera.target.latitude);
        scale = TILE * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    /** Longitude as a share of the world's width from 180 W. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share of the world's height from the top (web mercator). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - centreX) * scale + width / 2.0),
                (int) Math.round((y(location.latitude) - centreY) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(centreY + (point.y - height / 2.0) / scale),
                longitude(centreX + (point.x - width / 2.0) / scale));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
