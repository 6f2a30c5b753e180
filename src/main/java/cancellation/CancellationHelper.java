/*
 * Tracks one-way cancellation and forwards it to a listener and, on API 16 and later, to a lazily
 * created android.os.CancellationSignal. cancel() runs these callbacks outside the lock while busy
 * is set. setListener waits until busy clears, then calls a listener set after cancellation
 * straight away.
 */
package cancellation;

import android.os.Build;
import android.os.CancellationSignal;

public final class CancellationHelper {

    public interface OnCancelListener {
        void onCancel();
    }

    private boolean canceled;
    private OnCancelListener listener;
    /**
     * Typed Object so CancellationSignal is created and cast only after the API level check;
     * getSignal returns null below API 16.
     */
    private Object signal;
    private boolean busy;

    private void waitBusy() {
        while (busy) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void cancel() {
        OnCancelListener listener;
        Object signal;
        synchronized (this) {
            // Only the first call notifies; later calls return at once.
            if (canceled) {
                return;
            }
            canceled = true;
            busy = true;
            listener = this.listener;
            signal = this.signal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            synchronized (this) {
                busy = false;
                notifyAll();
            }
        }
    }

    public Object getSignal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        synchronized (this) {
            if (signal == null) {
                signal = new CancellationSignal();
                // A signal created after cancel() starts out canceled.
                if (canceled) {
                    ((CancellationSignal) signal).cancel();
                }
            }
            return signal;
        }
    }

    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    public void setListener(OnCancelListener listener) {
        synchronized (this) {
            waitBusy();

            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }
}
