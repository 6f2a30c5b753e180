/*
 * Counts shakes from three-axis sensor readings. A reading whose magnitude exceeds 2.7 g counts as
 * a shake, unless it comes within 500 ms of the previous counted shake. The count restarts after
 * 3000 ms without one, and each counted shake reports the running count to the listener.
 */
package app.ui2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Определяет встряхивание устройства в руках.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * count is 1 for the first shake of a series and rises by one with each counted shake.
     */
    public interface ShakeListener {
        void onShake(int count);
    }

    // Минимальное ускорение в единицах g
    private static final float FORCE_THRESHOLD = 2.7f;
    // Минимальное время между трясениями в мс
    private static final int TIME_THRESHOLD = 500;
    // Максимально допустимое время между трясениями в мс. После этого времени количество трясений сбрасывается
    private static final int SHAKE_INTERVAL = 3000;

    private long lastShakeTime;
    private int shakeCount;
    private ShakeListener listener;

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce равна 1 при неподвижном устройстве.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > FORCE_THRESHOLD) {
            long now = System.currentTimeMillis();

            // Readings inside the 500 ms window are dropped without moving lastShakeTime, so the
            // window runs from the last counted shake.
            if ((lastShakeTime + TIME_THRESHOLD) > now) {
                return;
            }

            // Shakes at t and t+800 report 1 and 2. One at t+4000 comes more than 3000 ms after
            // the last, so it reports 1 again.
            if ((lastShakeTime + SHAKE_INTERVAL) < now) {
                shakeCount = 0;
            }
            lastShakeTime = now;
            ++shakeCount;

            listener.onShake(shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
