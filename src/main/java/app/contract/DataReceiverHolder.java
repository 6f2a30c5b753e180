package app.contract;

import app.cache.PendingTaskReceiver;

import java.util.Map;

/**
 * A screen part that receives the results of the request workers it starts: MainDataManager keeps
 * one PendingTaskReceiver per worker name in its map, and the queued UI tasks attach to it.
 */
public interface DataReceiverHolder {

    DataReceiverHolder getInstance();

    Map<String, PendingTaskReceiver> getReceivers();
}
