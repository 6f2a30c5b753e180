/*
 * Holds either a payload or a duration, together with the creation time in system-clock
 * milliseconds. Each constructor sets only one of data and duration, leaving the other at its
 * default of null or 0.
 */
package com.altatro.elbetor.sdk;

class TimedToken {

    private long timestamp;
    private long duration;
    private byte[] data;

    /**
     * Sets the timestamp to the time when this object is created
     */
    public TimedToken(long duration) {
        this.duration = duration;
        ElbeTor.KeyType type = ElbeTor.KeyType.Dss;
        setTimestamp(System.currentTimeMillis());
    }

    public TimedToken(byte[] data) {
        this.data = data;
        ElbeTor.KeyType type = ElbeTor.KeyType.Regular;
        setTimestamp(System.currentTimeMillis());
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
