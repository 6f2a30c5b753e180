/*
 * Connects ClusterRenderer to a GoogleMap through a maps-utils ClusterManager, which attachToMap
 * creates. attachToMap must run before setItems, because clearItems and onItemsLoaded both use
 * that manager. The inherited items map is keyed by Marker and is filled only as markers are
 * rendered. A marker click selects its item, and a map click clears the selection.
 */
package app.cluster;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MapClusterRenderer extends ClusterRenderer<GoogleMap, Marker, ClusterItem, LatLng> {

    private ClusterManager<ClusterItem> clusterManager;

    public MapClusterRenderer(BitmapCache iconCache) {
        super(iconCache);
    }

    @Override
    protected void onItemsLoaded(List<ClusterItem> items) {
        // Clustering triggers rendering, and the MarkerRenderer callbacks then rebuild the
        // marker-to-item map.
        clusterManager.addItems(items);
        clusterManager.cluster();
    }

    private void onMapClick(LatLng latLng)
    {
        this.clearSelection();
    }

    private boolean selectItem(ClusterItem locatable)
    {
        // The renderer maps the item to its current marker, which is the key select looks up.
        // Returning true marks the click as handled.
        select(((MarkerRenderer)clusterManager.getRenderer()).getMarker(locatable));
        return true;
    }

    @Override
    protected boolean containsPosition(Set<LatLng> positions, ClusterItem item) {
        // LatLng equality compares exact coordinates, so only identical positions count as taken.
        return positions.contains(item.getPosition());
    }

    @Override
    protected Set<LatLng> createPositionSet() {
        return new HashSet<>();
    }

    @Override
    protected void addPosition(Set<LatLng> positions, ClusterItem item) {
        positions.add(item.getPosition());
    }

    @Override
    protected void clearItems() {
        // Both stores must be emptied together, or the manager would keep items whose markers are
        // no longer tracked.
        items.clear();
        clusterManager.clearItems();
    }

    @Override
    protected void setIcon(Bitmap icon)
    {
        // clearSelection calls this before nulling selectedKey, so the previously selected marker
        // is reset to its default icon here.
        if(selectedKey == null) return;

        selectedKey.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    public LatLngBounds getBounds() {
        // LatLngBounds.Builder cannot build from zero points, so an empty map returns null
        // instead.
        if(items.isEmpty()) return null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Only markers for standalone items are in the map, so items hidden inside clusters do not
        // widen the bounds.
        for(Marker marker : items.keySet()){
            builder.include(marker.getPosition());
        }

        return builder.build();
    }

    public void attachToMap(Context context, GoogleMap map){
        clusterManager = new ClusterManager<>(context, map);
        // The decorator caches the distance-based cluster results so that repeated zooms can reuse
        // them.
        clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<>(new NonHierarchicalDistanceBasedAlgorithm<>()));

        // Camera idle events trigger re-clustering, and marker clicks are routed through the
        // manager so that its item click listener fires.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);

        map.setOnMapClickListener(this::onMapClick);
        clusterManager.setOnClusterItemClickListener(this::selectItem);
        clusterManager.setRenderer(new MarkerRenderer(context, map, clusterManager));
    }

    private class MarkerRenderer extends DefaultClusterRenderer<ClusterItem>
    {
        MarkerRenderer(Context context, GoogleMap map, ClusterManager<ClusterItem> clusterManager) {
            super(context, map, clusterManager);
            // Groups of fewer than five items are drawn as individual markers instead of a
            // cluster.
            setMinClusterSize(5);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions)
        {
            // The icon is looked up in the cache by the item's simple class name.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getIcon(item, false)));
        }

        @Override
        protected void onClusterItemRendered(ClusterItem item, Marker marker)
        {
            super.onClusterItemRendered(item, marker);
            // Drops any earlier marker entry for this item, so that re-rendering does not leave a
            // stale key behind.
            items.values().remove(item);
            items.put(marker, item);
        }

        @Override
        protected void onClusterRendered(Cluster<ClusterItem> cluster, Marker marker)
        {
            super.onClusterRendered(cluster, marker);
            // Items absorbed into a cluster lose their individual marker entries, which puts them
            // out of reach of selection and bounds.
            items.values().removeAll(cluster.getItems());
        }
    }
}
