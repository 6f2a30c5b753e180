/*
 * Contract for storing events per transport context: contexts are saved and listed, events are
 * persisted, loaded and counted, and delivery outcomes are recorded as success or failure. As a
 * Closeable, it also requires close.
 */
package storage.events;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.io.Closeable;

/**
 * Хранилище сохраненных событий
 */
public interface EventStore extends Closeable {
    long saveContext(TransportContext transportContext);

    boolean hasEvents(TransportContext transportContext);

    void recordFailure(Iterable<PersistedEvent> events);

    int getEventCount();

    void recordSuccess(Iterable<PersistedEvent> events);

    Iterable<PersistedEvent> loadEvents(TransportContext transportContext);

    Iterable<TransportContext> loadContexts();

    void setNextCallTime(TransportContext transportContext, long nextCallTime);

    PersistedEvent persistEvent(TransportContext transportContext, EventInternal event);
}
