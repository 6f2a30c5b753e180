/*
 * Immutable value holding an event id, its transport context and the event itself, created through
 * PersistedEvent.create. The constructor rejects null references. equals, hashCode and toString
 * are built from the same three values, so instances compare by content.
 */
package storage.events;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Класс события по сгенерированному автоматически классу AutoValue
 */
final class AutoValuePersistedEvent extends PersistedEvent {
    private final long eventId;
    private final TransportContext transportContext;
    private final EventInternal event;

    AutoValuePersistedEvent(
            long eventId, TransportContext transportContext, EventInternal event) {
        this.eventId = eventId;
        // eventId is a primitive and needs no check; the two references are checked so that equals
        // and hashCode can call methods on them without null tests.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        this.transportContext = transportContext;
        if (event == null) {
            throw new NullPointerException("Null event");
        }
        this.event = event;
    }

    /** сохраненное событие */
    @Override
    public EventInternal getEvent() {
        return event;
    }

    /** идентификатор события */
    @Override
    public long getEventId() {
        return eventId;
    }

    /** связанный с событием контекст */
    @Override
    public TransportContext getTransportContext() {
        return transportContext;
    }

    /**
     * сравнивает два события
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PersistedEvent is accepted and compared through its getters, so equality does not
        // depend on the concrete class.
        if (o instanceof PersistedEvent) {
            PersistedEvent that = (PersistedEvent) o;
            return (this.eventId == that.getEventId())
                    && (this.transportContext.equals(that.getTransportContext()))
                    && (this.event.equals(that.getEvent()));
        }
        return false;
    }

    /** хэш код события из идентификатора, контекста и события */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The long id is folded into an int by xoring its high and low halves. For eventId 1 and h
        // starting at 1, h becomes 1000003, then 1000003 ^ 1 = 1000002, before the context is
        // mixed in.
        h ^= (int) ((eventId >>> 32) ^ eventId);
        h *= 1000003;
        h ^= transportContext.hashCode();
        h *= 1000003;
        h ^= event.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "PersistedEvent{"
                + "id=" + eventId + ", "
                + "transportContext=" + transportContext + ", "
                + "event=" + event
                + "}";
    }
}
