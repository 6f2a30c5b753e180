/*
 * Shows the points as markers on a map through a MapProvider and reports marker taps to the parent
 * screen. onCreate reads the points, builds render options and per-type marker icons, creates the
 * provider and registers this fragment as its ready and selection listener. onCreateView attaches
 * the map to mapView and ties the provider to the fragment lifecycle. Markers and the camera are
 * set once the provider calls onMapReady. The parent later feeds filtered points through
 * updatePoints and the first location fix through setLastLocation. When the activity reports a
 * restored state, no provider is created.
 */
package com.valritix.mbcphone.screen.maps;

import app.cluster.BitmapCache;
import app.cluster.ClusterItem;
import app.cluster.ItemSelectionListener;
import app.cluster.MapReadyListener;
import app.cluster.RenderOptions;
import app.services.PushServiceHelper;
import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.ms.maps.MapProvider;
import com.valritix.mbcphone.screen.model.docs.bank.Atm;
import com.valritix.mbcphone.screen.model.docs.bank.Office;
import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.siab.R;

import java.util.ArrayList;
import java.util.List;

import callbacks.ActivityStateHolder;

public class AtmMapFragment extends Fragment implements MapReadyListener,
        ItemSelectionListener<ClusterItem> {

    private List<Point> points;
    private MapProvider<ClusterItem> mapProvider;
    private Location lastLocation;
    @BindView(R.id.mapView)
    ViewGroup mapView;

    private RenderOptions buildMapOptions(){
        return new RenderOptions()
                .setZoomControlsEnabled(true)
                .setMyLocationButtonEnabled(true)
                .setCompassEnabled(true)
                .setMapToolbarEnabled(false);
    }

    /**
     * Icons are keyed by the simple class names of Atm and Office, each with a default and a
     * selected bitmap.
     */
    private BitmapCache buildMarkerStyles(){
        String atmKey = Atm.class.getSimpleName();
        String officeKey = Office.class.getSimpleName();

        BitmapCache result = new BitmapCache();
        result.putDefaultIcon(atmKey, loadIcon(R.drawable.ic_circle_atm));
        result.putDefaultIcon(officeKey, loadIcon(R.drawable.ic_circle_department));

        result.putSelectedIcon(atmKey, loadIcon(R.drawable.ic_circle_atm_selected));
        result.putSelectedIcon(officeKey, loadIcon(R.drawable.ic_circle_department_selected));

        return  result;
    }

    public AtmMapFragment(){

    }

    /**
     * The list must be an ArrayList, because it is cast before being stored.
     */
    static AtmMapFragment newInstance(final List<Point> points) {

        final AtmMapFragment fragment = new AtmMapFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("points", (ArrayList<Point>) points);
        fragment.setArguments(args);
        return fragment;
    }

    private Bitmap loadIcon(int resId){
        return BitmapUtils.drawableToBitmap(
                ThemeUtils.loadIconDrawable(getContext(), resId)
        );
    }

    /**
     * Does nothing until the map is ready, so both onMapReady and setLastLocation call it and
     * whichever comes later moves the camera. Without a location it passes the view size and a
     * fifth of its height (200 for a 1000 px tall view) to zoomToBounds. With a location it moves
     * to that location.
     */
    private void updateCamera(){

        if (!mapProvider.isReady()){
            return;
        }

        if (lastLocation == null){
            int w = mapView.getWidth();
            int h = mapView.getHeight();
            mapProvider.zoomToBounds(w, h, Math.round(h * 0.2f));
        }else{
            mapProvider.moveToLocation(lastLocation);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return;
        }

        if (getArguments() != null) {
            points = getArguments().getParcelableArrayList("points");
        }

        RenderOptions options = buildMapOptions();
        BitmapCache styles = buildMarkerStyles();

        // The listeners are set right after the SDK is initialised, so onMapReady and
        // onItemSelected are delivered to this fragment.
        mapProvider = PushServiceHelper.createMapProvider(options, styles);
        mapProvider.initializeSdk(getContext());
        mapProvider.setListener(this);
        mapProvider.setSelectionListener(this);
    }

    void clearSelection(){
        if (mapProvider.isReady()){
            mapProvider.clearSelection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_atm_map, container, false);

        ButterKnife.bind(this, view);

        // A restored activity gets the bare view, as it has no provider.
        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return view;
        }

        // The saved bundle goes to the provider so it can restore the map state written in
        // onSaveInstanceState. Adding the provider as a lifecycle observer lets it follow the
        // fragment's lifecycle events.
        mapProvider.createView(mapView, savedInstanceState);
        mapProvider.loadMap();
        getLifecycle().addObserver(mapProvider);

        return view;
    }

    @Override
    public void onMapReady() {

        // The points are copied into a ClusterItem list; null points pass null to addMarkers.
        ArrayList<ClusterItem> clusterItems = null;
        if (points != null){
            clusterItems = new ArrayList<>(points);
        }
        mapProvider.addMarkers(clusterItems);
        updateCamera();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        mapProvider.saveMapState(outState);
    }

    Location getLastLocation(){
        return lastLocation;
    }

    /**
     * Only a value set while the field is still null is kept, so the camera moves to the first fix
     * and later fixes are ignored. A null value leaves the field null, so a later call can still
     * set it.
     */
    void setLastLocation(Location value){
        if (lastLocation == null){
            lastLocation = value;
            updateCamera();
        }
    }

    /**
     * Markers are added here only from Point lists, which the cast relies on.
     */
    @Override
    public void onItemSelected(ClusterItem selectedItem) {
        ((MapScreenView) getParentFragment()).showPointDetails((Point) selectedItem);
    }

    /**
     * Receives the filtered points from the pager adapter; a null list is passed on as null.
     */
    void updatePoints(List<Point> value) {
        ArrayList<ClusterItem> clusterItems = null;
        if (value != null) {
            clusterItems = new ArrayList<>(value);
        }
        mapProvider.addMarkers(clusterItems);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapProvider.onLowMemory();
    }
}
