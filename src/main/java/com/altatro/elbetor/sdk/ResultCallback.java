package com.altatro.elbetor.sdk;

interface ResultCallback {
    void onResult (KeyResult keyResult);
}
