package com.altatro.elbetor.sdk;

import java.io.IOException;

/**
 * Compares the device clock with the server's once, on a background thread, and stores the
 * difference in whole seconds, which the codes and requests then use as the corrected time.
 */
class TimerService {

    private final TimeCorrection timeCorrection;
    private final ServerTimeClient serverTimeClient;

    TimerService(TimeCorrection timeCorrection, ServerTimeClient serverTimeClient) {
        this.timeCorrection = timeCorrection;
        this.serverTimeClient = serverTimeClient;
    }

    void start(final KeyInitializer.TimeSyncListener listener) {
        Thread thread = new Thread(() -> {
            listener.onStarted();
            KeyInitializer.TimeSyncResult result;
            try {
                int correction = (int) ((serverTimeClient.getServerTime() - System.currentTimeMillis()) / 1000);
                if (correction == timeCorrection.getCorrectionSeconds()) {
                    result = KeyInitializer.TimeSyncResult.TIME_ALREADY_CORRECT;
                } else {
                    timeCorrection.setCorrectionSeconds(correction);
                    result = KeyInitializer.TimeSyncResult.TIME_CORRECTED;
                }
            } catch (IOException e) {
                result = KeyInitializer.TimeSyncResult.ERROR_CONNECTIVITY_ISSUE;
            }
            listener.onDone(result);
        }, "ElbeTor-Time-Sync");
        thread.setDaemon(true);
        thread.start();
    }
}
