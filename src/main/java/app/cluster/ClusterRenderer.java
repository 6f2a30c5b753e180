package app.cluster;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A way to render different clusters. Just implement this class and do what you please.
 *
 * @param <T> The map object.
 * @param <S> Key used for the objects.
 * @param <P> The item type, whose location may be adjusted to avoid overlapping positions.
 * @param <C> The position object used, e.g. LatLng or Location.
 */
public abstract class ClusterRenderer<T, S, P extends Locatable, C> {

    protected Map<S, P> items;

    protected S selectedKey;
    protected final BitmapCache iconCache;
    protected ItemSelectionListener<P> listener;

    public ClusterRenderer(BitmapCache iconCache) {
        this.iconCache = iconCache;
        this.items = new HashMap<>();
    }

    /**
     * Move a marker if it shares similar position as another.
     *
     * @param positions The positions that are listed already.
     * @param locatable The item we want to jitter.
     */
    private void jitterItem(Set<C> positions, P locatable) {
        // An item at exactly 0,0 is treated as having no position and is never moved, so several
        // such items can stay stacked.
        if (Double.compare(locatable.getLatitude(), 0) == 0 && Double.compare(locatable.getLongitude(), 0) == 0) {
            //Ignore for null values
            return;
        }

        double latitude = locatable.getLatitude() * Math.PI / 180;
        double longitude = locatable.getLongitude() * Math.PI / 180;
        double dL = 1.5678650381775136e-6;
        // Tries up to eight points at 45 degree steps around the original position and stops at
        // the first free one. If all eight are taken, the item keeps the last point tried.
        for (int angle = 0; angle < 360 && containsPosition(positions, locatable); angle += 45) {
            double cL = latitude + Math.sin(Math.toRadians(angle)) * dL;
            // The longitude offset is divided by cos(latitude) so the east-west step matches the
            // north-south step in distance. For example, at 60 degrees cos is 0.5, so the
            // longitude step doubles.
            double cl =
                    longitude + Math.cos(Math.toRadians(angle)) * dL / Math.cos(latitude);
            locatable.setLatitude(cL * 180 / Math.PI);
            locatable.setLongitude(cl * 180 / Math.PI);
        }
    }

    /**
     * Collect each LatLng.
     */
    private void collectPositions(List<P> items,
                                  Set<C> positions) {
        //Jitter items that share a position with one already collected.
        for (P l : items) {
            // The first item at a position stays put and only later duplicates move. Each final
            // position is added, so later items avoid it as well.
            if (containsPosition(positions, l)) {
                jitterItem(positions, l);
            }
            addPosition(positions, l);
        }
    }

    /**
     * Update this map with the suppled positions.
     */
    public void setItems(List<P> items) {
        // Clearing happens before the null check, so setItems(null) just empties the map.
        clearItems();

        if (items != null) {
            // Jitter changes the items in place before they are handed to onItemsLoaded.
            collectPositions(items, createPositionSet());
            onItemsLoaded(items);
        }
    }

    protected abstract void onItemsLoaded(List<P> items);

    protected abstract boolean containsPosition(Set<C> positions, P item);

    protected abstract Set<C> createPositionSet();

    protected abstract void addPosition(Set<C> positions, P item);

    /**
     * Clear off all the markers we have on the map.
     */
    protected abstract void clearItems();


    /**
     * Restores the default icon on the previously selected marker before forgetting its key.
     */
    public void clearSelection() {
        if (selectedKey != null)
            setIcon(getIcon(items.get(selectedKey), false));

        selectedKey = null;
    }

    protected void select(S key) {
        // Runs before the key check, so selecting an unknown key still drops the current
        // selection.
        clearSelection();

        if (!items.containsKey(key))
            return;

        selectedKey = key;

        setIcon(getIcon(items.get(key), true));

        if (listener != null)
            listener.onItemSelected(items.get(key));

    }

    protected abstract void setIcon(Bitmap icon);

    /**
     * Every item of the same runtime class shares the same icon.
     */
    protected Bitmap getIcon(P locatable, boolean selected) {
        String className = locatable.getClass().getSimpleName();
        return selected ? iconCache.getSelectedIcon(className) : iconCache.getDefaultIcon(className);
    }

    public void setListener(ItemSelectionListener<P> listener) {
        this.listener = listener;
    }
}
