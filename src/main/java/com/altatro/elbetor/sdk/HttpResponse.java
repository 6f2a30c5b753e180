package com.altatro.elbetor.sdk;

/**
 * One answer of the PayControl server as NetworkProvider reads it: the body, the HTTP code and the
 * redirect location (null when the answer has none).
 */
class HttpResponse {

    private final String body;
    private final int code;
    private final String location;

    HttpResponse(String body, int code, String location) {
        this.body = body;
        this.code = code;
        this.location = location;
    }

    String getBody() {
        return body;
    }

    int getCode() {
        return code;
    }

    String getLocation() {
        return location;
    }
}
