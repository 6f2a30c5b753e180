/*
 * A plain stand-in for play-services-maps (the map renderer, which needs Google Play services and is
 * not rebuilt): a marker the map holds, at a position with an image, title and snippet. It shows no
 * info window (the app opens its own details). Removing it takes it off its map's list.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;

    /** Made by the map, which lists it in {@code map}. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String value) {
        snippet = value;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    /** The image shown, null for none. */
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    public void remove() {
        map.remove(this);
    }
}
