package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;

/**
 * Outcome of a request made by {@link CompassHttpClient}, with its parsed body.
 */
public class CompassHttpResult extends HttpClientResult {
    private final Result result;

    public CompassHttpResult(int statusCode, HttpHeaders headers, Result result, HubError error) {
        super(statusCode, headers, error);
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
