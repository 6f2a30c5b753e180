/*
 * Base class for map back-ends over a locatable item type. Subclasses supply SDK setup, view
 * creation, map loading, markers and camera moves. This class holds the render options, fixed at
 * construction, and the selection and map-ready listeners that subclasses read. Listeners that a
 * subclass reads when the map becomes ready must be set before that point.
 */
package com.valritix.mbcphone.ms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleEventObserver;

import app.cluster.ItemSelectionListener;
import app.cluster.Locatable;
import app.cluster.MapReadyListener;
import app.cluster.RenderOptions;

import java.util.List;

public abstract class MapProvider<P extends Locatable> implements LifecycleEventObserver {

    protected ItemSelectionListener<P> selectionListener;
    protected MapReadyListener listener;
    protected final RenderOptions mapOptions;

    public abstract boolean isReady();

    public abstract void initializeSdk(Context context);

    public abstract void addMarkers(List<P> locations);

    public abstract void clearSelection();

    public abstract void loadMap();

    public abstract void createView(ViewGroup root, Bundle state);

    public abstract void onLowMemory();

    public abstract void saveMapState(Bundle state);

    public abstract void zoomToBounds(int width, int height, int padding);

    public abstract void moveToLocation(Location location);

    public MapProvider(RenderOptions options) {
        mapOptions = options;
    }

    /**
     * Replaces any earlier listener; null is stored as given.
     */
    public void setSelectionListener(ItemSelectionListener<P> v) {
        selectionListener = v;
    }

    public void setListener(MapReadyListener e) {
        listener = e;
    }
}
