package com.altatro.elbetor.sdk;

/**
 * Types of the clock synchronisation that TimerService runs when the SDK starts.
 */
class KeyInitializer {

    enum TimeSyncResult {
        TIME_CORRECTED,
        TIME_ALREADY_CORRECT,
        ERROR_CONNECTIVITY_ISSUE,
        CANCELLED_BY_USER
    }

    interface TimeSyncListener {
        void onStarted();

        void onDone(TimeSyncResult result);
    }
}
