/*
 * Holds the outcome of one request as a status plus an untyped value; createFailure gives a
 * RequestFail result whose value is left unset.
 */
package com.altatro.elbetor.sdk;

class RequestResult {

    public enum RequestStatus {
        RequestSuccess,
        RequestFail,
        Redirect,
        JsonNotSupported
    }

    private RequestStatus status;
    private Object value;

    public static RequestResult createFailure() {
        RequestResult r = new RequestResult();
        r.setStatus(RequestStatus.RequestFail);
        return r;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public Object getValue() {
        // A null value is replaced by an empty String and stored, so getValue never returns null,
        // even for a createFailure result.
        if (this.value == null) {
            this.value = "";
        }
        return this.value;
    }

}
