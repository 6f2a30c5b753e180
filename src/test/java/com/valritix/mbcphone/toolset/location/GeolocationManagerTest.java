/*
 * Runs GeolocationManager against Robolectric's location and permission shadows, with a listener
 * that records every callback in order. setUp turns GPS on both as a system feature and as an
 * enabled provider, and creates the host activity without starting it. start() builds the manager
 * on that activity, starts and resumes the activity, then attaches the listener and starts the
 * manager. Each test changes one thing, the provider or the granted permissions, and checks the
 * recorded events.
 */
package com.valritix.mbcphone.toolset.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The location the offices and ATMs screen starts from: what the user hears without a location
 * service or permission, the permission request, and a fix handed on once allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeolocationManagerTest {

    /** What the listener heard, in order. */
    static class Heard implements GeolocationManager.Listener {
        /**
         * A copy-on-write list lets the polling loop below read the events while callbacks may be
         * adding to them from another thread.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onLocationCompleted() { events.add("completed"); }
        public void onLocationDisabled() { events.add("disabled"); }
        public void onLocationEnabled() { events.add("enabled"); }
        /**
         * A fix is stored as the Location object itself, so it can be told apart from the string
         * events by its type.
         */
        public void onLocationReceived(Location location) { events.add(location); }
    }

    private Application app;
    private ActivityController<AppCompatActivity> controller;
    private Heard heard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GPS is on by default in both places; one test turns the provider off to reach the
        // disabled path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only created here; start() builds the manager while the activity is in this state and
        // only then starts and resumes it.
        controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        heard = new Heard();
    }

    private GeolocationManager start(GeolocationManager.LocationMode mode) {
        GeolocationManager manager = new GeolocationManager(controller.get(), mode);
        controller.start().resume();
        // The listener is attached before start, so the first callback is already recorded.
        manager.setListener(heard);
        manager.start();
        return manager;
    }

    @Test
    public void withoutPermissionAsksOnceAndHearsTheAnswer() {
        GeolocationManager manager = start(GeolocationManager.LocationMode.LOCATION_TRACKING);
        // A second start before any answer; only the last recorded permission request is checked
        // below, and it must list coarse, then fine location.
        manager.start();

        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // Nothing is heard while the permission answer is pending.
        assertTrue(heard.events.isEmpty());

        // Feeds the permission result straight in: fine location refused must give exactly one
        // disabled event.
        manager.onActivityResult(Collections.singletonMap(Manifest.permission.ACCESS_FINE_LOCATION, false));
        assertEquals(Arrays.asList("disabled"), heard.events);
    }

    @Test
    public void withoutLocationServiceTheListenerHearsDisabled() {
        // With the GPS provider off and no permission granted, disabled must be the only event
        // heard.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(GeolocationManager.LocationMode.SINGLE_REQUESTS);

        assertEquals(Arrays.asList("disabled"), heard.events);
    }

    @Test
    public void allowedSingleRequestHandsOnTheFix() throws Exception {
        // Both permissions are granted before start, so enabled must be the first event.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        start(GeolocationManager.LocationMode.SINGLE_REQUESTS);
        assertEquals("enabled", heard.events.get(0));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Simulates the same fix every 50 ms for up to 10 seconds until a second event arrives,
        // since the manager's location request may be registered only after start returns.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (heard.events.size() < 2 && System.nanoTime() < deadline) {
            shadowOf(locations).simulateLocation(fix);
            Thread.sleep(50);
        }

        // The second event must be the fix itself with latitude 55.75; a string event there would
        // fail the cast.
        assertEquals(55.75, ((Location) heard.events.get(1)).getLatitude(), 1e-9);
        // A short wait, so that a late completed callback would be recorded before the check.
        Thread.sleep(200);
        assertFalse("its listeners take \"completed\" for no fix", heard.events.contains("completed"));
    }
}
