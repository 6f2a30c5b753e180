/*
 * Backs the map abstraction with a Google Maps MapView. createView takes the root as the MapView
 * and passes it the saved state, and loadMap asks for the GoogleMap asynchronously. onMapReady
 * stores the map, applies the render options, attaches the cluster renderer and notifies the ready
 * listener. Until then, marker, selection and camera calls do nothing. Resume, pause, destroy, low
 * memory and state saving are passed on to the MapView, so createView must run before loadMap and
 * those calls.
 */
package com.valritix.mbcphone.ms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.cluster.BitmapCache;
import app.cluster.ClusterItem;
import app.cluster.MapClusterRenderer;
import app.cluster.RenderOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.services.GeoIntentHelper;

import java.util.List;

/**
 * Провайдер для работы с п-кой com.google.android.gms:play-services-maps,
 * позволяющий открывать карту, определять её жизненный цикл
 * и отображать маркеры точек на ней
 */

public class GoogleApiMapProvider extends MapProvider<ClusterItem> implements OnMapReadyCallback {

    /**
     * Holds the marker items and the selection, and supplies the bounds used by zoomToBounds.
     */
    private final MapClusterRenderer mapHelper;
    private GoogleMap googleMap;
    private MapView mapView;

    public GoogleApiMapProvider(RenderOptions opts, BitmapCache cache) {
        super(opts);
        mapHelper = new MapClusterRenderer(cache);
    }

    @Override
    public void initializeSdk(Context context) {
        try {
            MapsInitializer.initialize(context);
        } catch (Exception ex) {
            // ошибка инициализации Google Play Services игнорируется
        }
    }

    @Override
    public boolean isReady() { return googleMap != null; }

    @Override
    public void loadMap() {
        mapView.getMapAsync(this);
    }

    /**
     * The root must be a MapView, or the cast throws ClassCastException.
     */
    @Override
    public void createView(ViewGroup root, Bundle state) {
        MapView vmap = mapView = (MapView) root;
        vmap.onCreate(state);
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void saveMapState(Bundle state) {
        mapView.onSaveInstanceState(state);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap map) {

        // The map is stored first, so isReady is already true when the listener is told the map is
        // ready.
        googleMap = map;
        // расположение
        if (GeoIntentHelper.hasLocationPermission(mapView.getContext())) {
            googleMap.setMyLocationEnabled(true);
        }
        // отображение
        googleMap.getUiSettings().setZoomControlsEnabled(mapOptions.isZoomControlsEnabled());
        googleMap.getUiSettings().setMyLocationButtonEnabled(mapOptions.isMyLocationButtonEnabled());
        googleMap.getUiSettings().setCompassEnabled(mapOptions.isCompassEnabled());
        googleMap.getUiSettings().setMapToolbarEnabled(mapOptions.isMapToolbarEnabled());
        // слушатель кликов
        mapHelper.attachToMap(mapView.getContext(), map);
        // setSelectionListener must be called before the map is ready, because the click listener is
        // read only at this point.
        mapHelper.setListener(selectionListener);
        // вызвать callback, если задан обработчик готовности карты
        if (listener != null) {
            listener.onMapReady();
        }
    }

    /**
     * Markers passed before onMapReady are dropped, not queued, so callers add them after the
     * ready callback.
     */
    @Override
    public void addMarkers(List<ClusterItem> locations) {
        if (!isReady()) {
            return;
        }
        mapHelper.setItems(locations);
    }

    @Override
    public void clearSelection() {
        if (!isReady()) {
            return;
        }
        mapHelper.clearSelection();
    }

    /**
     * width and height are the view size in pixels and padding the margin kept around the bounds;
     * nothing moves when the renderer has no bounds.
     */
    @Override
    public void zoomToBounds(int width, int height, int padding) {
        if (!isReady()) {
            return;
        }
        LatLngBounds b = mapHelper.getBounds();
        if (b != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b, width, height, padding));
    }

    /**
     * Only resume, pause and destroy are passed on; the MapView's onCreate comes from createView
     * instead.
     */
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME: {
                mapView.onResume();
                break;
            }
            case ON_PAUSE: {
                mapView.onPause();
                break;
            }
            case ON_DESTROY: {
                mapView.onDestroy();
                break;
            }
        }
    }

    /**
     * Centres on the point at zoom level 10; a null location is ignored.
     */
    @Override
    public void moveToLocation(Location location) {
        if (!isReady()) {
            return;
        }
        if (location != null) {
            LatLng home = new LatLng(location.getLatitude(), location.getLongitude());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(home, 10));
        }
    }
}
