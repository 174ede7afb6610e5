package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * Receives the progress and outcome of an asynchronous request, on the main thread. Override what you need.
 */
public abstract class HttpClientResultCallback {

    public void didStartRequest() {
    }

    public void didFinishRequest(int statusCode, HttpHeaders responseHeaders, Object responseBody) {
    }

    public void didFinishWithError(HubError error) {
    }

    public void onResult(HttpClientResult result) {
    }
}
