/*
 * Loads bank offices and ATMs through two loaders and hands both lists to a MapScreenView on the
 * main thread. Each loader reports success or error to onSourceLoaded, which counts the reports,
 * posts the accumulated lists once two have arrived, and then resets the count. Loading starts
 * only after a view is attached, which creates the main-thread handler, and after a location
 * callback has set locationAvailable; either event calls loadIfReady. After release, postPoints
 * and postLocation post nothing, while detach drops the view so queued show calls do nothing.
 */
package com.valritix.mbcphone.screen.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.Atm;
import com.valritix.mbcphone.screen.model.docs.bank.Office;
import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.toolset.location.GeolocationManager;

import java.util.ArrayList;
import java.util.List;

import loader.AtmsCallback;
import loader.AtmsLoader;
import loader.OfficesCallback;
import loader.OfficesLoader;
import core.AppInfo;
import mvp.Presenter;
import geo.LocationRequester;

public class MapPresenter implements Presenter, GeolocationManager.Listener {

    private MapScreenView view;
    /**
     * True from loadData until both sources have reported; it blocks a second, overlapping load.
     */
    private boolean loading;
    private boolean departmentsMode = false;
    /**
     * Loaded points accumulate here across callbacks and are passed to the view as these same list
     * objects.
     */
    private List<Point> offices = new ArrayList<>();
    private List<Point> atms = new ArrayList<>();
    private OfficesLoader officesLoader;
    private AtmsLoader atmsLoader;
    private Handler handler;
    /**
     * Number of sources that have reported in the current load; 2 means both are done.
     */
    private int pendingCount = 0;
    /**
     * Null until the first location callback, so attachView neither loads nor shows the notice
     * before then.
     */
    private Boolean locationAvailable;

    public MapPresenter() {
        officesLoader = new OfficesLoader();
        officesLoader.callback = (new OfficesCallback() {
            @Override
            public void onError(DocumentError docError) {
                // An error still counts as a finished source, so the view gets whatever the other
                // loader delivered.
                onSourceLoaded();
            }

            @Override
            public void onLoaded(List<Office> loadedOffices) {
                offices.addAll(loadedOffices);
                onSourceLoaded();
            }
        });

        atmsLoader = new AtmsLoader();
        atmsLoader.callback = (new AtmsCallback() {
            @Override
            public void onLoaded(List<Atm> loadedAtms) {
                atms.addAll(loadedAtms);
                onSourceLoaded();
            }

            @Override
            public void onError(DocumentError docError) {
                onSourceLoaded();
            }
        });
    }

    /**
     * synchronized guards the shared counter across both reports; for example, ATMs done gives 1
     * and offices done gives 2, which posts the lists and resets the count to 0.
     */
    private synchronized void onSourceLoaded() {
        pendingCount++;
        if (pendingCount == 2) {
            loading = false;
            postPoints(offices, atms);
            pendingCount = 0;
        }
    }

    private void showPoints(List offices, List atms) {
        if (view != null) {
            view.showPoints(offices, atms);
        }
    }

    private void showLocationNotGranted() {
        if (view != null) {
            view.showLocationNotGranted();
        }
    }

    private void showLocation(Location location) {
        if (view != null) {
            view.showUserLocation(location);
        }
    }

    private void loadIfReady() {
        // A null handler means no view was attached yet or release has run.
        if (handler == null) return;

        if (loading) return;
        // Loads only while nothing is held, so once points exist, later location callbacks or
        // re-attaches do not fetch again.
        if (atms.size() + offices.size() == 0
                && pendingCount < 2) {
            loadData();
        }
    }

    private void postPoints(List<Point> offices, List<Point> atms) {
        // handler is read once, so the null check and the post use the same reference even if
        // release runs meanwhile.
        Handler h = handler;
        if (h == null) return;
        h.post(() ->
                showPoints(offices, atms)
        );
    }

    private void postLocationNotGranted() {
        handler.post(this::showLocationNotGranted);
    }

    private void postLocation(Location location) {
        Handler h = handler;
        if (h == null) return;
        h.post(() ->
                showLocation(location)
        );
    }

    /**
     * In departments mode the ATM loader is skipped and its slot counted at once, so the offices loader
     * alone completes the pair.
     */
    public void loadData() {
        if (loading) return;
        loading = true;
        if (departmentsMode) {
            onSourceLoaded();
        } else {
            atmsLoader.load();
        }
        // Offices load in both modes; the mode flag is passed on to the loader.
        officesLoader.load(departmentsMode);
    }

    /**
     * Loading waits until a location callback has set locationAvailable. The no-permission notice is posted
     * only when location is unavailable and AppInfo.isEnabled() is true.
     */
    public void attachView(MapScreenView view) {
        this.view = view;
        // Each attach makes a new main-looper handler, which also marks the presenter ready for
        // loadIfReady.
        this.handler = new Handler(Looper.getMainLooper());
        if (locationAvailable != null) {
            loadIfReady();

            if (!locationAvailable && AppInfo.isEnabled()) {
                postLocationNotGranted();
            }
        }
    }

    public void setDepartmentsMode(boolean departmentsMode) {
        this.departmentsMode = departmentsMode;
    }

    @Override
    public void release() {
        // Later postPoints and postLocation calls see a null handler and post nothing.
        handler = null;
    }

    @Override
    public void attach(Object view) {
        attachView((MapScreenView) view);
    }

    @Override
    public void detach() {
        // Queued show calls check the view and do nothing while it is null.
        this.view = null;
    }

    @Override
    public void onLocationCompleted() {
        LocationRequester.request(this);
    }

    @Override
    public void onLocationDisabled() {
        // Either location outcome lets a pending load start if a view is attached.
        locationAvailable = false;
        loadIfReady();
    }

    @Override
    public void onLocationEnabled() {
        locationAvailable = true;
        loadIfReady();
    }

    @Override
    public void onLocationReceived(Location location) {
        // The fix is shown through the handler on the main thread, or dropped after release.
        postLocation(location);
    }
}
