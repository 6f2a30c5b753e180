/*
 * Callbacks for displaying user location, bank points, point details and the missing-permission
 * notice.
 */
package com.valritix.mbcphone.screen.maps;

import android.location.Location;

import com.valritix.mbcphone.screen.model.docs.bank.Point;

import java.util.List;

public interface MapScreenView {
    void showUserLocation(Location location);
    void showPoints(List<Point> offices, List<Point> atms);
    void showPointDetails(Point point);
    void showLocationNotGranted();
}
