/*
 * Contract for sending an event with its timestamp and delivery id, exposing a clock and cleaning
 * up.
 */
package storage.events;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.time.Clock;

public interface EventSender {
    void send(long timeStamp, EventInternal data, String deliveryId);

    void cleanUp();

    Clock getClock();
}
