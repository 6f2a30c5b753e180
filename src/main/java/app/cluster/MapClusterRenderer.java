package app.cluster;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import q5.b_2;

/**
 * Items are keyed by the marker object created for each one, and positions are compared as LatLng
 * values.
 */
public class MapClusterRenderer extends ClusterRenderer<o5.c_2, q5.c_2, ClusterItem, LatLng> {

    /**
     * This is only set in attachToMap, so attachToMap must run before items are set, selected or
     * cleared.
     */
    private y7.c_2<ClusterItem> clusterManager;

    public MapClusterRenderer(BitmapCache iconCache) {
        super(iconCache);
    }

    @Override
    protected void onItemsLoaded(List<ClusterItem> items) {
        clusterManager.e(items);
        clusterManager.g();
    }

    private void onMapClick(LatLng latLng)
    {
        this.clearSelection();
    }

    private boolean selectItem(ClusterItem locatable)
    {
        select(((MarkerRenderer)clusterManager.l()).J(locatable));
        return true;
    }

    @Override
    protected boolean containsPosition(Set<LatLng> positions, ClusterItem item) {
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

    /**
     * Drops the marker-to-item entries so stale markers can no longer be matched when something is
     * selected.
     */
    @Override
    protected void clearItems() {
        items.clear();
        clusterManager.f();
    }

    @Override
    protected void setIcon(Bitmap icon)
    {
        // With no selected marker there is no icon to replace.
        if(selectedKey == null) return;

        selectedKey.f(b_2.a(icon));
    }

    /**
     * Returns null when no markers are tracked. Otherwise the bounds cover every tracked marker.
     */
    public LatLngBounds getBounds() {
        if(items.isEmpty()) return null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(q5.c_2 marker : items.keySet()){
            builder.include(marker.a());
        }

        return builder.build();
    }

    public void attachToMap(Context context, o5.c_2 map){
        clusterManager = new y7.c_2<>(context, map);
        clusterManager.m(new z7.e_2<>(new z7.c_2<>()));

        map.h(clusterManager);
        map.l(clusterManager);

        map.k(this::onMapClick);
        clusterManager.o(this::selectItem);
        clusterManager.p(new MarkerRenderer(context, map, clusterManager));
    }

    private class MarkerRenderer extends a8.b_2<ClusterItem>
    {
        MarkerRenderer(Context context, o5.c_2 map, y7.c_2<ClusterItem> clusterManager) {
            super(context, map, clusterManager);
            S(5);
        }

        @Override
        protected void M(ClusterItem item, MarkerOptions markerOptions)
        {
            markerOptions.c0(b_2.a(getIcon(item, false)));
        }

        /**
         * Records each rendered marker against its item, so selection and getBounds can find it.
         */
        @Override
        protected void O(ClusterItem item, q5.c_2 marker)
        {
            super.O(item, marker);
            items.put(marker, item);
        }
    }
}
