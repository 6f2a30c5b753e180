package storage.events;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.auto.value.AutoValue;

/**
 * Сохраненное событие
 *
 * Класс значения AutoValue
 */
@AutoValue
public abstract class PersistedEvent {
    /** Создание экземпляра сохраненного события */
    public static PersistedEvent create(long eventId, TransportContext transportContext, EventInternal event) {
        // The only shown implementation. It throws NullPointerException for a null context or
        // event, while eventId accepts any long.
        return new AutoValuePersistedEvent(eventId, transportContext, event);
    }

    /** сохраненное событие */
    public abstract EventInternal getEvent();

    /** идентификатор события */
    public abstract long getEventId();

    /** связанный с событием контекст */
    public abstract TransportContext getTransportContext();
}
