/*
 * Drives ClusterRenderer through a small subclass that keys positions by "lat/lon" strings and
 * records the loaded items and the last icon, so the tests can read results directly. The first
 * test feeds shared and zero coordinates through setItems and checks which points move. The second
 * fills a BitmapCache with distinct default and selected bitmaps and calls select with a present
 * and an absent key.
 */
package app.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The marker rules of the ATM map: points that share a place are spread apart so each can be
 * tapped, points without a place stay put, and a selected marker gets the selected icon until
 * another is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClusterRendererTest {

    /**
     * Mutable, so the test can read the moved coordinates from the same objects it passed in.
     */
    static class Place implements Locatable {
        double lat;
        double lon;

        Place(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getLatitude() { return lat; }
        public double getLongitude() { return lon; }
        public void setLatitude(double latitude) { lat = latitude; }
        public void setLongitude(double longitude) { lon = longitude; }
    }

    /** Keys markers by name, as the map renderer keys them by marker; records what is shown. */
    static class Renderer extends ClusterRenderer<Object, String, Place, String> {
        List<Place> loaded;
        Bitmap icon;

        Renderer(BitmapCache cache) {
            super(cache);
        }

        protected void onItemsLoaded(List<Place> places) { loaded = places; }
        /**
         * Two points count as one place when their "lat/lon" strings match, so two 55.75/37.62
         * points collide while a nudged one does not.
         */
        protected boolean containsPosition(Set<String> positions, Place p) { return positions.contains(p.lat + "/" + p.lon); }
        protected Set<String> createPositionSet() { return new HashSet<>(); }
        protected void addPosition(Set<String> positions, Place p) { positions.add(p.lat + "/" + p.lon); }
        protected void clearItems() { items.clear(); }
        protected void setIcon(Bitmap bitmap) { icon = bitmap; }
    }

    @Test
    public void pointsAtOnePlaceAreSpreadButPointsWithoutPlaceStay() {
        Place first = new Place(55.75, 37.62);
        Place second = new Place(55.75, 37.62);
        // A point at (0, 0) is treated as having no place; the test expects such duplicates to
        // stay unmoved.
        Place noPlace1 = new Place(0, 0);
        Place noPlace2 = new Place(0, 0);
        Renderer renderer = new Renderer(new BitmapCache());

        renderer.setItems(new ArrayList<>(Arrays.asList(first, second, noPlace1, noPlace2)));

        assertEquals(4, renderer.loaded.size());
        // The first point at a shared place keeps its coordinates; only the later duplicate moves.
        assertEquals(55.75, first.lat, 0);
        assertEquals(37.62, first.lon, 0);
        assertNotEquals(first.lat + "/" + first.lon, second.lat + "/" + second.lon);
        // The shift stays under 0.001 degrees on each axis, so the spread marker remains near the
        // shared spot.
        assertTrue(Math.abs(second.lat - first.lat) < 1e-3 && Math.abs(second.lon - first.lon) < 1e-3);
        assertEquals(0, noPlace2.lat, 0);
        assertEquals(0, noPlace2.lon, 0);

        renderer.setItems(null);
        assertTrue(renderer.items.isEmpty());
    }

    @Test
    public void selectedMarkerShowsSelectedIconUntilAnotherIsChosen() {
        BitmapCache cache = new BitmapCache();
        Bitmap normal = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap selected = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Icons are keyed by the item class's simple name, here "Place".
        cache.putDefaultIcon(Place.class.getSimpleName(), normal);
        cache.putSelectedIcon(Place.class.getSimpleName(), selected);
        Renderer renderer = new Renderer(cache);
        Place office = new Place(55.7, 37.6);
        renderer.items.put("office", office);
        List<Place> heard = new ArrayList<>();
        // heard::add records each item the listener receives, so the notices can be counted.
        renderer.setListener(heard::add);

        renderer.select("office");
        assertSame(selected, renderer.icon);
        assertEquals(Arrays.asList(office), heard);

        // An unknown key falls back to the normal icon, clears selectedKey and sends no notice, so
        // heard still holds one item.
        renderer.select("gone");
        assertSame(normal, renderer.icon);
        assertNull(renderer.selectedKey);
        assertEquals(1, heard.size());
    }
}
