package app.listener;

import com.valritix.mbcphone.toolset.location.GeolocationManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The listeners that have asked for location updates once location was enabled. Held weakly, so a
 * finished screen's presenter is not kept.
 */
public final class ListenerRegistry {

    private static final Set<GeolocationManager.Listener> listeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ListenerRegistry() {
    }

    public static void register(GeolocationManager.Listener listener) {
        listeners.add(listener);
    }
}
