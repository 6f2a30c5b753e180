/*
 * Keeps a clock offset in seconds in the default shared preferences and adds it to the system
 * clock. The offset is read once and cached. setCorrectionSeconds and the preference-change
 * listener both clear the cache under the same lock, so a new value from any writer is picked up
 * on the next read.
 */
package com.altatro.elbetor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class TimeCorrection implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final SharedPreferences prefs;

    /**
     * Null means not yet read.
     */
    private Integer cachedCorrection;

    private final Object lock = new Object();

    public TimeCorrection(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public long getCorrectedTime() {
        // The multiply by 1000L widens to long, so large offsets don't overflow: an offset of 90
        // adds 90000 ms.
        return System.currentTimeMillis() + (getCorrectionSeconds() * 1000L);
    }

    public void setCorrectionSeconds(int i) {

        synchronized (lock) {
            // commit writes synchronously before the cache is cleared, so the next read loads the
            // new value.
            prefs.edit().putInt("timeCorrectionSeconds", i).commit();
            cachedCorrection = null;
        }
    }

    public long getCorrectedTimeSeconds() {
        return Utils.millisToSeconds(getCorrectedTime());
    }

    public int getCorrectionSeconds() {

        synchronized (lock) {
            if (cachedCorrection == null) {
                try {
                    cachedCorrection = prefs.getInt("timeCorrectionSeconds", 0);
                } catch (ClassCastException e) {
                    // Handles a value stored as a string. A string that isn't numeric throws
                    // NumberFormatException out of this method.
                    cachedCorrection = Integer.valueOf(prefs.getString("timeCorrectionSeconds", "0"));
                }
            }

            return cachedCorrection.intValue();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return;
        key.equals("timeCorrectionMinutes");
        // Only changes to the seconds key clear the cache.
        if (key.equals("timeCorrectionSeconds")) {
            synchronized (lock) {
                cachedCorrection = null;
            }
        }
    }
}
