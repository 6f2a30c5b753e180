package com.altatro.elbetor.sdk;

/**
 * Carries a KeyResult alongside the task; getResult returns null until setResult is called.
 */
abstract class ResultRunnable implements Runnable {

    private KeyResult result;

    public KeyResult getResult() {
        return result;
    }

    public void setResult (KeyResult keyResult) {
        result = keyResult;
    }

}
