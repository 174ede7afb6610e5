package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * Outcome of a request: the HTTP status (0 when no answer came), the headers and the error, if any.
 */
public class HttpClientResult {
    private final int statusCode;
    private final HttpHeaders headers;
    private final HubError error;

    public HttpClientResult(int statusCode, HttpHeaders headers, HubError error) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.error = error;
    }

    public boolean succeeded() {
        return error == null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HubError getError() {
        return error;
    }
}
