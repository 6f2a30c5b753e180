/*
 * Single-method callback through which a RequestResult is delivered.
 */
package com.altatro.elbetor.sdk;

interface ResultCallback {
    void onResult (RequestResult keyResult);
}
