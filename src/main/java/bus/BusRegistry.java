package bus;

import android.content.Intent;
import android.content.IntentFilter;

import app.cache.PendingTaskReceiver;
import app.contract.DataReceiverHolder;

import com.valritix.mbcphone.application.MBSClient;

import java.util.Map;

/**
 * Puts a holder's worker receivers (one per worker name) on the app's event bus and takes them off
 * again, as the holder's screen shows, hides and goes away. Holders name the steps differently:
 * attach (a sheet's resume), release (BaseFragment's resume) and resume put them on; unregister,
 * detach and pause take them off; register (called as the holder is destroyed) and stop also forget
 * them, so that later results find no receiver.
 */
public final class BusRegistry {

    private BusRegistry() {
    }

    /**
     * The holder is destroyed: its receivers leave the bus for good. Put back on, a destroyed
     * screen's receiver took the next answer of the same worker too and ran it a second time for
     * the screen now asking (a list reopened showed each row twice).
     */
    public static void register(DataReceiverHolder holder) {
        stop(holder);
    }

    private static void putOn(DataReceiverHolder holder) {
        Map<String, PendingTaskReceiver> receivers = holder.getReceivers();
        if (receivers == null) {
            return;
        }
        for (Map.Entry<String, PendingTaskReceiver> entry : receivers.entrySet()) {
            MBSClient.getInstance().registerListener(entry.getValue(), new IntentFilter(entry.getKey()));
        }
    }

    public static void unregister(DataReceiverHolder holder) {
        Map<String, PendingTaskReceiver> receivers = holder.getReceivers();
        if (receivers == null) {
            return;
        }
        for (PendingTaskReceiver receiver : receivers.values()) {
            MBSClient.getInstance().unregisterListener(receiver);
        }
    }

    /**
     * BaseFragment calls it as its screen resumes: the receivers go back on the bus, and the results
     * that came while they were off are handed on (a broadcast without a task UID).
     */
    public static void release(DataReceiverHolder holder) {
        putOn(holder);
        if (holder.getReceivers() != null) {
            for (String action : holder.getReceivers().keySet()) {
                MBSClient.getInstance().getEventBus().sendBroadcast(new Intent(action));
            }
        }
    }

    public static void stop(DataReceiverHolder holder) {
        unregister(holder);
        Map<String, PendingTaskReceiver> receivers = holder.getReceivers();
        if (receivers != null) {
            receivers.clear();
        }
    }

    /** A bottom sheet calls it as it resumes: it gets the results that came while it was off, as release does. */
    public static void attach(DataReceiverHolder holder) {
        release(holder);
    }

    public static void resume(DataReceiverHolder holder) {
        putOn(holder);
    }

    public static void detach(DataReceiverHolder holder) {
        unregister(holder);
    }

    public static void pause(DataReceiverHolder holder) {
        unregister(holder);
    }

}
