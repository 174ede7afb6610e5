/*
 * Makes one blocking HTTP request per call and always turns the outcome into a CompassHttpResult
 * instead of throwing. A JSON body goes out as UTF-8, and the answer is read from the success or
 * error stream and parsed into a JSONObject, JSONArray or plain text. A non-2xx status gives an
 * error but keeps the parsed body, while timeouts and other I/O failures give status 0 and no
 * body.
 */
package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Blocking JSON requests over HttpURLConnection. Call it off the main thread.
 */
public class CompassHttpClient {
    private static final String TAG = CompassHttpClient.class.getSimpleName();
    /**
     * Created eagerly and holds no per-request state, so one instance serves every thread.
     */
    private static final CompassHttpClient instance = new CompassHttpClient();

    public static CompassHttpClient getInstance() {
        return instance;
    }

    public CompassHttpResult synchronousGet(String url) {
        return synchronousRequest("GET", url, null);
    }

    /**
     * @param body sent as JSON when not null
     * @return the result; its error is null only for a 2xx answer
     */
    public CompassHttpResult synchronousRequest(String method, String url, JSONObject body) {
        // Kept outside the try so the finally block can disconnect whatever was opened.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connect timeout is 15000 ms (15 s) and read timeout 30000 ms (30 s); exceeding
            // either ends in the TIMEOUT branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                // Request properties must be set before getOutputStream connects, after which they
                // can no longer change.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // Encoded as UTF-8 to match the charset declared in Content-Type.
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            HttpHeaders headers = new HttpHeaders(connection.getHeaderFields());
            // Bodies of 4xx and 5xx answers come only from the error stream, which may be null
            // when there is no body.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            Result result = new Result(parse(text));
            HubError error = null;
            // A 404, for example, yields the error "HTTP 404: " followed by the body text, while
            // the parsed body is still returned.
            if (status < 200 || status >= 300) {
                error = new HubError(HubError.StatusCode.HTTP_ERROR, "HTTP " + status + ": " + text);
            }
            return new CompassHttpResult(status, headers, result, error);
        } catch (SocketTimeoutException e) {
            return failed(method, url, HubError.StatusCode.TIMEOUT, e);
        } catch (IOException e) {
            return failed(method, url, HubError.StatusCode.NETWORK_ERROR, e);
        } finally {
            if (connection != null) {
                // Runs on every path, including failures, so the connection is always released.
                connection.disconnect();
            }
        }
    }

    private CompassHttpResult failed(String method, String url, HubError.StatusCode code, IOException e) {
        CCLogger.warn(TAG, "synchronousRequest", method + " " + url + " failed: " + e);
        Map<String, List<String>> none = Collections.emptyMap();
        // The body is null here, so callers must check succeeded() before calling getResult().
        return new CompassHttpResult(0, new HttpHeaders(none), null, new HubError(code, String.valueOf(e.getMessage())));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // A missing error stream reads as an empty body, which parse returns as empty text.
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    /**
     * @return a JSONObject or JSONArray for a JSON body, else the text itself
     */
    private static Object parse(String text) {
        // Trimming only decides the JSON type; in the fallback case the untrimmed text is
        // returned.
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed);
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed);
            }
        } catch (JSONException e) {
            CCLogger.warn(TAG, "parse", "body is not JSON: " + e.getMessage());
        }
        return text;
    }
}
