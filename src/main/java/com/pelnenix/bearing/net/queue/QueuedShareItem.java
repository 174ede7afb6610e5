/*
 * Stores an HTTP method and URL for a later retry; the id and table name serve only to label the
 * item in log output.
 */
package com.pelnenix.bearing.net.queue;

/**
 * A share request (like, flag) to send again later, see {@link NxHubService}.
 */
public class QueuedShareItem {

    /**
     * The constant names double as HTTP verbs, because the retry pass sends method.name() as the
     * request method.
     */
    public enum Method {
        POST,
        DELETE
    }

    private final Method method;
    private final String url;
    private final String oid;
    private final String tableName;

    public QueuedShareItem(Method method, String url, String oid, String tableName) {
        this.method = method;
        this.url = url;
        this.oid = oid;
        this.tableName = tableName;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return method + " " + url + " (" + tableName + " " + oid + ")";
    }
}
