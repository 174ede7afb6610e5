package com.pelnenix.net.response;

/**
 * The parsed body of a server response: a JSONObject, a JSONArray or, when the body is not JSON, its text.
 */
public class Result {
    private final Object object;

    public Result(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
