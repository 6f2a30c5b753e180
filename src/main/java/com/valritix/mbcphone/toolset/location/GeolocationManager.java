/*
 * Gets device location for an activity or fragment, either as one reading per start() or as
 * continuous tracking. start() checks the location feature, service and permission, asks for
 * missing permissions through the registered launcher, and then posts the request to a background
 * looper thread. A Play Services provider is preferred when available; when it reports finished,
 * the manager moves to the platform provider and repeats the request. The owner's lifecycle stops
 * updates and the thread on ON_STOP and resumes tracking on ON_RESUME.
 */
package com.valritix.mbcphone.toolset.location;

import app.analytics.AnalyticsTracker;
import app.permission.MultiplePermissionsContract;
import app.platform.PlatformTracker;
import app.services.GeoIntentHelper;
import app.services.PushServiceHelper;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeolocationManager implements AnalyticsTracker.Callback, LifecycleEventObserver, ActivityResultCallback<Map<String, Boolean>> {
    public enum LocationMode {
        SINGLE_REQUESTS,
        LOCATION_TRACKING
    }

    @Override
    public void onActivityResult(Map<String, Boolean> permissions) {
        final boolean coarseLocationRequested = permissions.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean fineLocationRequested = permissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION);
        // A permission missing from the map was not asked for and counts as granted; each one
        // asked for must be true. For example, {COARSE: true} gives true, while {COARSE: true,
        // FINE: false} gives false.
        final boolean locationEnabled = (!coarseLocationRequested || Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_COARSE_LOCATION)))
                && (!fineLocationRequested || Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_FINE_LOCATION)));
        permissionGranted = locationEnabled;
        // Cleared so that a later start() may ask again.
        permissionRequested = false;
        // The listener is only notified here; updates start on the next start() call.
        if (listener != null) {
            if (locationEnabled) {
                listener.onLocationEnabled();
            }
            else {
                listener.onLocationDisabled();
            }
        }
    }

    /**
     * onLocationEnabled comes from start() or a granted result, onLocationDisabled from a missing
     * feature or service or a denied result, onLocationReceived from each provider update, and
     * onLocationCompleted only when the platform provider finishes.
     */
    public interface Listener {
        void onLocationCompleted();

        void onLocationDisabled();

        void onLocationEnabled();

        void onLocationReceived(Location location);
    }

    private final Context context;
    private final ActivityResultLauncher<String[]> permissionLauncher;
    private final LocationMode mode;
    private AnalyticsTracker provider;
    private AnalyticsTracker activeProvider;
    /**
     * Keeps ensurePermissions from launching the dialog again until onActivityResult clears it.
     */
    private boolean permissionRequested;
    /**
     * Set by start() and by a granted result; in SINGLE_REQUESTS it is cleared after each update
     * or finish. ON_STOP and ON_RESUME act only while it is true.
     */
    private boolean permissionGranted;
    private Listener listener;
    private HandlerThread handlerThread;

    public GeolocationManager(AppCompatActivity activity, LocationMode mode) {
        this.context = activity;
        this.mode = mode;
        // registerForActivityResult must run before the owner is started, so the manager has to be
        // built early, for example during onCreate.
        this.permissionLauncher = activity.registerForActivityResult(new MultiplePermissionsContract(), this);
        activity.getLifecycle().addObserver(this);
        initProvider();
    }

    public GeolocationManager(Fragment fragment, LocationMode mode) {
        // Read once here; getContext() returns null if the fragment is not yet attached.
        this.context = fragment.getContext();
        this.mode = mode;
        this.permissionLauncher = fragment.registerForActivityResult(new MultiplePermissionsContract(), this);
        fragment.getLifecycle().addObserver(this);
        initProvider();
    }

    private boolean ensurePermissions() {
        final boolean hasGmsApi = GeoIntentHelper.hasLocationFeature(context);
        final boolean hasService = GeoIntentHelper.isLocationEnabled(context);
        final boolean hasPermission = GeoIntentHelper.hasLocationPermission(context);

        // The listener hears of a missing feature or disabled service on each start(), not just
        // the first.
        if (!hasGmsApi || !hasService) {
            if (listener != null) {
                listener.onLocationDisabled();
            }
        }
        if (hasGmsApi && hasService && !hasPermission) {
            if (!permissionRequested) {
                requestPermissions();
                permissionRequested = true;
            }
        }

        // True only when all three checks pass; false makes start() return before any provider is
        // used.
        return hasGmsApi && hasService && hasPermission;
    }

    private void initProvider() {
        // Without the feature both providers stay null. start() never reaches them, because
        // ensurePermissions returns false first.
        if (!GeoIntentHelper.hasLocationFeature(this.context)) {
            return;
        }

        provider = new PlatformTracker(this.context);
        provider.setCallback(this);

        AnalyticsTracker developerApi = null;
        if (PushServiceHelper.isGooglePlayServicesAvailable(this.context)) {
            developerApi = PushServiceHelper.createAnalyticsTracker(this.context);
        }

        if (developerApi != null) {
            developerApi.setCallback(this);
        }

        // The Play Services tracker, when one is created, is used first; provider stays as the
        // platform fallback that switchProvider() moves to.
        activeProvider = developerApi != null ? developerApi : provider;
    }

    private void runOnLocationThread(Runnable runnable) {
        // Starts the looper thread on first use and reuses it until ON_STOP quits it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(this.getClass().getSimpleName());
            handlerThread.start();
        }
        new Handler(handlerThread.getLooper()).post(runnable);
    }

    // Переход на резервный провайдер и повтор запроса
    private void switchProvider() {
        activeProvider = provider;
        // Repeats the request that finished: continuous updates in tracking mode, one update in
        // single mode.
        runOnLocationThread(mode == LocationMode.LOCATION_TRACKING
                ? this::startTracking
                : this::pauseTracking);
    }

    private void resumeTracking() {
        activeProvider.startUpdates();
    }

    private void pauseUpdates() {
        // Asks the active provider for one update; start() uses it in SINGLE_REQUESTS mode.
        activeProvider.requestSingleUpdate();
    }

    private void startUpdates() {
        activeProvider.startUpdates();
    }

    private void startTracking() {
        activeProvider.startUpdates();
    }

    private void pauseTracking() {
        activeProvider.requestSingleUpdate();
    }

    private void requestPermissions() {
        final List<String> permissions = new ArrayList<>();
        final int resultCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int resultFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only permissions not yet granted go into the request, so the result map may hold one or
        // both.
        if (resultCoarse != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (resultFine != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        permissionLauncher.launch(permissions.toArray(new String[0]));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        // A finish from the preferred provider is not passed on; the request is retried on the
        // platform provider instead. A finish from the platform provider ends the request.
        if (!this.activeProvider.equals(provider)) {
            switchProvider();
        }
        else {
            if (mode == LocationMode.SINGLE_REQUESTS) {
                // In single mode the flag is cleared after each result, so ON_STOP does not stop
                // and ON_RESUME does not resume. start() sets it again.
                permissionGranted = false;
            }

            if (this.listener != null) {
                this.listener.onLocationCompleted();
            }
        }
    }

    public void start() {
        if (!ensurePermissions()) {
            return;
        }
        permissionGranted = true;
        if (this.listener != null) {
            this.listener.onLocationEnabled();
        }
        runOnLocationThread(mode == LocationMode.SINGLE_REQUESTS
                ? this::pauseUpdates
                : this::startUpdates);
    }

    @Override
    public void onLocationUpdate(Location location) {
        // One reading ends a single request, so ON_STOP will not call stopUpdates for it.
        if (mode == LocationMode.SINGLE_REQUESTS) {
            permissionGranted = false;
        }

        if (this.listener != null) {
            this.listener.onLocationReceived(location);
        }
    }

    // region => LifecycleEventObserver
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME: {
                // Only tracking mode resumes, and only after start() or a granted result set the
                // flag. The service and permission are checked again here, since they may have
                // changed while the owner was stopped.
                if (mode == LocationMode.LOCATION_TRACKING && permissionGranted && activeProvider != null) {
                    final boolean locationEnabled = GeoIntentHelper.isLocationEnabled(context);
                    // This local shadows the field of the same name; the field is left unchanged.
                    final boolean permissionGranted = GeoIntentHelper.hasLocationPermission(context);
                    if (locationEnabled && permissionGranted) {
                        runOnLocationThread(this::resumeTracking);
                    }
                }
                break;
            }
            case ON_STOP: {
                if (permissionGranted && activeProvider != null) {
                    activeProvider.stopUpdates();
                }

                if (handlerThread != null) {
                    // quitSafely lets messages already due run and drops later ones; clearing the
                    // field makes the next runOnLocationThread start a fresh thread.
                    handlerThread.quitSafely();
                    handlerThread = null;
                }
                break;
            }
        }
    }
    // endregion

    public Location getLastLocation() {
        // Null when the device lacks the location feature, since then no provider was created.
        return activeProvider != null ? activeProvider.getLastLocation() : null;
    }
}
