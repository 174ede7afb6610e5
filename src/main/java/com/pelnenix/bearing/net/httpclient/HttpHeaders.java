package com.pelnenix.bearing.net.httpclient;

import java.util.List;
import java.util.Map;

/**
 * The response headers of a request.
 */
public class HttpHeaders {
    private final Map<String, List<String>> headers;

    public HttpHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * @return the first value of the named header, or null.
     */
    public String get(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
