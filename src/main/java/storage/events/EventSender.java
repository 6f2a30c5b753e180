package storage.events;

public interface EventSender {
    /**
     * Takes a time stamp and a delivery id alongside the payload.
     */
    void send(long timeStamp, f4.c_2.b_2 data, String deliveryId);

    void cleanUp();

    f4.a_2 getClock();
}
