/*
 * Runs each request on a pool thread and reports it to the callback on the main thread. The calls
 * come in a fixed order: didStartRequest, then didFinishRequest or didFinishWithError, then
 * onResult.
 */
package com.pelnenix.bearing.net.queue;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;

import org.json.JSONObject;

/**
 * Asynchronous hub requests; the callback hears of them on the main thread.
 */
public class CompassHubHandler {
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread calls in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void doCreate(String url, JSONObject body, HttpClientResultCallback callback) {
        request("POST", url, body, callback);
    }

    public void doDelete(String url, HttpClientResultCallback callback) {
        request("DELETE", url, null, callback);
    }

    private void request(final String method, final String url, final JSONObject body, final HttpClientResultCallback callback) {
        // Posted before the request starts; the main queue is FIFO, so this always comes before
        // the finish post.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.didStartRequest();
            }
        });
        // Runs on a shared pool, so several requests can be in flight at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final CompassHttpResult result = CompassHttpClient.getInstance().synchronousRequest(method, url, body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.succeeded()) {
                            // getResult() is read only on success, because a failed request may
                            // carry a null body.
                            callback.didFinishRequest(result.getStatusCode(), result.getHeaders(), result.getResult().getObject());
                        } else {
                            callback.didFinishWithError(result.getError());
                        }
                        // Called after either branch, so it sees both successes and errors.
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
