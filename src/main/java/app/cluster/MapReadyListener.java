package app.cluster;

/**
 * Hears that a map provider's map is ready for markers and camera moves.
 */
public interface MapReadyListener {

    void onMapReady();
}
