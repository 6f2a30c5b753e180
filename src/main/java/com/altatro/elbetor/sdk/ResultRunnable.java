package com.altatro.elbetor.sdk;

/**
 * Carries a RequestResult alongside the task; getResult returns null until setResult is called.
 */
abstract class ResultRunnable implements Runnable {

    private RequestResult result;

    public RequestResult getResult() {
        return result;
    }

    public void setResult (RequestResult keyResult) {
        result = keyResult;
    }

}
