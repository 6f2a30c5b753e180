package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * <p>Позволяет с помощью метода {@link #post} добавить в очередь отложенную
 * задачу с некоторым значением, по завершении временного интервала она
 * получит это значение в качестве параметра, после чего отложенное
 * значение сбрасывается
 *
 * <p>{@link #post} делает недействительными все задания, созданные до него,
 * которые еще не выполнены
 */
public class Debouncer<T> {
    /**
     * Timestamp of the latest post. A delivery runs only if its own timestamp still equals this
     * one.
     */
    private volatile long lastPostTime;
    private T pendingValue;
    private ValueConsumer<T> consumer;
    private Handler handler;

    public Debouncer(ValueConsumer<T> consumer) {
        this.consumer = consumer;
        handler = new Handler(Looper.getMainLooper());
    }

    public interface ValueConsumer<T> {
        void accept(T t);
    }

    private class DelayedDelivery implements Runnable {
        private long postedAt;
        private T value;

        public DelayedDelivery(long postedAt, T value) {
            this.postedAt = postedAt;
            this.value = value;
        }

        @Override
        public void run() {
            if (postedAt == lastPostTime)
                deliver(value);
        }
    }

    private synchronized void deliver(T value) {
        consumer.accept(value);
        // Clears the pending value, so repost does nothing until the next post.
        setPendingValue(null);
    }

    private synchronized void setPendingValue(T value) {
        pendingValue = value;
    }

    public void post(T value) {
        lastPostTime = SystemClock.uptimeMillis();
        // Tagged with this instance so cancel can remove it. A post at 1000 ms fires at 1200 ms
        // unless another post comes first.
        this.handler.postAtTime(new DelayedDelivery(lastPostTime, value), this, lastPostTime + 200);
        setPendingValue(value);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(this);
    }

    public void repost() {
        if (pendingValue != null) {
            lastPostTime = SystemClock.uptimeMillis();
            // Delivers the pending value at once rather than after 200 ms. A later post still
            // supersedes it.
            handler.post(new DelayedDelivery(lastPostTime, pendingValue));
        }
    }
}
