/*
 * Downloads the event directory for the configured application with a blocking HTTP GET, saves
 * each listed event to the local database, then sends an in-process broadcast. sync builds the
 * URL, fetchEvents runs the request and checks the caller-supplied interrupt flag, handleResult
 * checks the response, and saveEventsToDatabase converts and saves every array element before
 * broadcasting. Once the flag is set, each later checkInterrupt throws. The done message goes to
 * the optional Messenger only when fetching ends without an InterruptedException.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.Intent;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches {@link com.pelnenix.bearing.client.model.LightWeightEvent} objects from the server and saves them to the local
 * database.
 *
 */
public class LightWeightEventSyncTask implements ISyncTask {

    // Debugging
    private static final String TAG = LightWeightEventSyncTask.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_EVENT_DIRECTORY;
    public boolean needsUpdate = false;
    /**
     * Owned by the caller and possibly shared with it; this class only sets or reads it and never
     * clears it.
     */
    private final AtomicBoolean interrupt; //to signal interruption

    /**
     * Constructs new LightWeightEventSyncTask.
     * @param interrupt interrupt to allow cancellation of this sync task
     */
    public LightWeightEventSyncTask(AtomicBoolean interrupt) {
        this.interrupt = interrupt;
    }

    @Override
    public void sync() throws InterruptedException {
        sync(null);
    }

    @Override
    public void sync(Messenger messageHandler) throws InterruptedException {
        // HTTP and parsing failures are logged rather than thrown, so those cases still reach the
        // done message; only an interruption skips it.
        fetchEvents(getUrl());
        SyncTaskHelper.sendDoneMessage(this, messageHandler);
    }

    /**
     * checks the interrupt boolean. Useful for responding to interrupt requests
     * between heavyweight tasks
     * @throws InterruptedException
     */
    public void checkInterrupt() throws InterruptedException {
        if (interrupt.get()) {
            throw new InterruptedException("event sync interrupted!");
        }
    }

    @Override
    public void interrupt() {
        // The running task only notices this at its next checkInterrupt, which here happens after
        // the GET returns, so the request itself is not cut short.
        interrupt.set(true);
    }

    /**
     * builds the url for fetching events from the server
     * @return url
     */
    String getUrl() {
        final Environment environment = ApplicationDelegate.getEnvironment();
        String host;
        // Production adds no host segment; any other environment inserts "." plus the
        // cc_environment resource, so "qa" gives host events.qa.directoryhost.example.
        switch (environment) {
            case PRODUCTION:
                host = "";
                break;

            default:
                host = "." + ApplicationDelegate.getContext().getString(R.string.cc_environment);
                break;
        }

        final String appOid = ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        return "https://events" + host + ".directoryhost.example/api/client/event_directory/" + appOid + "/directory";
    }

    private void fetchEvents(String url) throws InterruptedException {
        if (DEBUG) {
            CCLogger.log(TAG, "fetchEvents", String.format("url = %s", url));
        }

        final CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(url);
        // Checked after the blocking GET so that a cancellation during the request discards the
        // response before anything is written.
        checkInterrupt();
        handleResult(result);
    }

    private void handleResult(CompassHttpResult compassResult) {

        final HubError error = compassResult.getError();
        final Result res = compassResult.getResult();

        // A reported error wins; otherwise a missing result or a body that is not a JSON object,
        // such as a top-level array, also counts as failure.
        if (error != null) {
            onFailure(compassResult);
        } else if (res == null || !(res.getObject() instanceof JSONObject)) {
            onFailure(compassResult);
        } else {
            final Object results = res.getObject();
            final Object obj = parseResponse(results);

            // A missing or non-array "events" key makes obj null, so nothing is saved, no
            // broadcast is sent and no failure is logged.
            if (obj instanceof JSONArray) {
                saveEventsToDatabase((JSONArray) obj);
            }
        }
    }

    /**
     * saves the events in the given JSONArray into the database as {@link com.pelnenix.bearing.client.model.LightWeightEvent}
     * objects.
     * @param events list of events from the server.
     */
    void saveEventsToDatabase(JSONArray events) {
        if (DEBUG) {
            CCLogger.log(TAG, "saveEventsToDatabase", String.format("saving %s events to database", events.length()));
        }

        // Elements are handled one by one; a JSONException on one is logged and skipped while the
        // rest are still saved.
        for (int i = 0; i < events.length(); i++) {
            try {
                final JSONObject jsonObject = events.getJSONObject(i);
                final LightWeightEvent event = LightWeightEvent.fromJSON(jsonObject);
                // Every event saved by this task carries the updatedBy value "S".
                event.setUpdatedBy("S");
                long result = event.save();
                if (DEBUG) {
                    CCLogger.log(TAG, "saveEventsToDatabase", String.format("event saved to database. result = %s, event = %s ", result, event));
                }
            } catch (JSONException e) {
                CCLogger.error(TAG, "saveEventsToDatabase",
                        String.format("Error event json to LightWeightEvent object. index = %s, result length = %s, event = %s. Error message = %s",
                        i, events.length(), events.opt(i), e.getLocalizedMessage()), e);
            }
        }

        // Runs even when the array is empty or every element failed to parse.
        onEventDataUpdated();
    }

    /**
     * @param object current JSON object
     * @return the "events" JSONArray (null if absent) when given a JSONObject, else the object itself.
     */
    Object parseResponse(Object object) {
        if (object instanceof JSONObject) {
            // optJSONArray gives null when the key is absent or not an array.
            return ((JSONObject) object).optJSONArray("events");
        }
        return object;
    }

    /**
     * handle the failure case
     */
    private void onFailure(CompassHttpResult compassResult) {
        // Only logs; nothing is rethrown, so sync still sends its done message.
        CCLogger.error(TAG, String.format("failed syncing down events, status code=%s, result=%s",
                        compassResult.getStatusCode(), compassResult.getResult()));
    }

    /**
     * called when event data has been updated
     */
    private void onEventDataUpdated() {
        if (DEBUG) {
            CCLogger.log(TAG, "onEventDataUpdated");
        }

        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        // Reaches only receivers registered with LocalBroadcastManager in this process for this
        // action; the intent carries no extras.
        final Intent eventsUpdatedIntent = new Intent("com.pelnenix.eventDataChanged");
        mgr.sendBroadcast(eventsUpdatedIntent);
    }
}
