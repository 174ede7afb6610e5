/*
 * Immutable pair of a failure kind and a message; toString joins them as "TIMEOUT: <message>".
 */
package com.pelnenix.bearing.client.global.service;

/**
 * Why a request to the hub failed.
 */
public class HubError {

    public enum StatusCode {
        HTTP_ERROR,
        NETWORK_ERROR,
        TIMEOUT,
        IMAGE_UPLOAD_TIMEOUT
    }

    private final StatusCode statusCode;
    private final String message;

    public HubError(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null message prints as "null".
        return statusCode + ": " + message;
    }
}
