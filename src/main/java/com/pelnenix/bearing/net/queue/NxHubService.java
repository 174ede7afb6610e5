/*
 * Holds the queue in a static list shared by all callers. Every enqueue adds its item and starts a
 * retry pass over a snapshot of the whole queue. An item that keeps failing is sent again only
 * when a later enqueue starts another pass.
 */
package com.pelnenix.bearing.net.queue;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Retry queue for share requests that failed: each enqueue sends every queued item again on a background
 * thread; an item leaves the queue once the hub accepts it.
 */
public class NxHubService {
    private static final String TAG = NxHubService.class.getSimpleName();
    /**
     * Guarded by its own monitor; every read and write of the list synchronizes on it.
     */
    private static final List<QueuedShareItem> queue = new ArrayList<QueuedShareItem>();

    public static void enqueueItem(Context context, QueuedShareItem item) {
        synchronized (queue) {
            queue.add(item);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                retryAll();
            }
        });
    }

    /**
     * Locked on the class, so only one pass runs at a time; passes started by quick enqueues wait
     * in turn.
     */
    private static synchronized void retryAll() {
        List<QueuedShareItem> items;
        synchronized (queue) {
            // Works on a copy so the network calls run without holding the queue lock and enqueue
            // is never blocked by them.
            items = new ArrayList<QueuedShareItem>(queue);
        }
        for (QueuedShareItem item : items) {
            JSONObject body = null;
            if (item.getMethod() == QueuedShareItem.Method.POST) {
                body = new JSONObject();
                try {
                    // A POST sends the current access token in its body, while a DELETE sends no
                    // body.
                    body.put("access_token", AuthenticationHelper.getLocalAccessToken());
                } catch (JSONException e) {
                    CCLogger.error(TAG, "retryAll", e.getMessage(), e);
                }
            }
            if (CompassHttpClient.getInstance().synchronousRequest(item.getMethod().name(), item.getUrl(), body).succeeded()) {
                synchronized (queue) {
                    // Removal uses Object equality, which here is identity, because
                    // QueuedShareItem does not override equals.
                    queue.remove(item);
                }
            } else {
                CCLogger.warn(TAG, "retryAll", "still failing, kept in queue: " + item);
            }
        }
    }
}
