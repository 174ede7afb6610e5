/*
 * Robolectric tests of LightWeightEventSyncTask against a stubbed directory host. A full sync
 * saves the directory's events, broadcasts a data change and messages a done code. Bad or empty
 * answers save nothing, and an interrupted task throws before any side effect. The URL host
 * follows the cc_environment setting, and parseResponse accepts either an events array or an
 * object holding one. Tests point the task at different stub apps by rewriting the app segment of
 * getUrl(). They count outcomes through the broadcast list, the messenger's list and the error
 * logs.
 */
package com.pelnenix.bearing.client.eventdirectory.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.client.model.SyncObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightWeightEventSyncTaskTest {
    /**
     * One entry per eventDataChanged broadcast seen by the receiver registered in setUp.
     */
    private final List<Integer> broadcasts = new ArrayList<Integer>();
    private final List<Integer> doneMessages = new ArrayList<Integer>();
    /**
     * Messages to this messenger are handled on the main looper, so a test must idle the looper
     * before reading doneMessages.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            doneMessages.add(message.what);
        }
    });

    @Before
    public void setUp() {
        // Registered before each test, so every local eventDataChanged broadcast is counted.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(1);
            }
        }, new IntentFilter("com.pelnenix.eventDataChanged"));
    }

    /** The real task, reaching the stub's directory of the given app through the host that getUrl() builds. */
    private static LightWeightEventSyncTask task(final String appOid, AtomicBoolean interrupt) {
        return new LightWeightEventSyncTask(interrupt) {
            @Override
            String getUrl() {
                // Only the app segment changes; host and path still come from the real getUrl(),
                // which is how the stub's per-app answers are reached.
                return super.getUrl().replace("/app-guide-1/", "/" + appOid + "/");
            }
        };
    }

    private static List<LightWeightEvent> savedBySync() {
        // Rows written by sync are marked with updated_by S; ordering by oid gives a stable index
        // for the name check.
        return SyncObject.find(LightWeightEvent.class, "updated_by = ?", new String[] {"S"}, "oid");
    }

    private static int errorsLogged() {
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LightWeightEventSyncTask")) {
            // Counts only ERROR-level entries under the task's tag.
            errors += item.type == Log.ERROR ? 1 : 0;
        }
        return errors;
    }

    @Test
    public void syncSavesTheDirectoryOnceBroadcastsAndReportsDone() throws Exception {
        task("app-guide-1", new AtomicBoolean()).sync(messenger);
        // A second sync without a messenger must keep three rows with no duplicates, add a second
        // broadcast and send no done message.
        task("app-guide-1", new AtomicBoolean()).sync();
        // Idling delivers anything posted to the main looper before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<LightWeightEvent> saved = savedBySync();
        assertEquals(3, saved.size());
        assertEquals("Northern Design Week", saved.get(1).getJSON().getString("name"));
        assertEquals(3, SyncObject.find(LightWeightEvent.class, null, null, null).size());
        assertEquals(2, broadcasts.size());
        assertEquals(1, doneMessages.size());
        assertEquals(SyncTaskHelper.MSG_SYNC_DONE, (int) doneMessages.get(0));
        // the directory's entry without an oid is logged and skipped, at each sync
        assertEquals(2, errorsLogged());
    }

    @Test
    public void badAnswersSaveNothing() throws Exception {
        for (String app : new String[] {"app-down", "app-text", "app-unknown"}) {
            task(app, new AtomicBoolean()).sync();
        }
        // Each of the three bad answers logs one error.
        assertEquals(3, errorsLogged());
        task("app-no-events", new AtomicBoolean()).sync(messenger);
        shadowOf(Looper.getMainLooper()).idle();

        // An empty events answer logs nothing, saves nothing and sends no broadcast, but the done
        // message still goes out.
        assertEquals(3, errorsLogged());
        assertEquals(0, savedBySync().size());
        assertEquals(0, broadcasts.size());
        assertEquals(1, doneMessages.size());
    }

    @Test
    public void interruptedSyncThrowsAfterItsFetchAndDoesNothing() throws Exception {
        AtomicBoolean interrupt = new AtomicBoolean();
        LightWeightEventSyncTask task = task("app-guide-1", interrupt);
        // Interrupting before sync makes the task throw after its fetch, so no save, broadcast or
        // message follows.
        task.interrupt();
        try {
            task.sync(messenger);
            fail("no InterruptedException");
        } catch (InterruptedException expected) {
            // expected
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, savedBySync().size());
        assertEquals(0, broadcasts.size());
        assertEquals(0, doneMessages.size());
    }

    @Test
    public void urlHostFollowsTheEnvironment() throws Exception {
        LightWeightEventSyncTask task = new LightWeightEventSyncTask(new AtomicBoolean());
        // The unmodified resources give the staging host.
        assertEquals("https://events.staging.directoryhost.example/api/client/event_directory/app-guide-1/directory", task.getUrl());
        withEnvironment("production");
        assertEquals("https://events.directoryhost.example/api/client/event_directory/app-guide-1/directory", task.getUrl());
        withEnvironment("qa");
        assertEquals("https://events.qa.directoryhost.example/api/client/event_directory/app-guide-1/directory", task.getUrl());
    }

    /** Makes ApplicationDelegate's context answer the given cc_environment setting. */
    private static void withEnvironment(final String environment) throws Exception {
        final Context app = ApplicationDelegate.getContext().getApplicationContext();
        final Resources resources = app.getResources();
        // Replaces ApplicationDelegate's static context by reflection, so only calls made after
        // this see the new environment, and the change stays for the rest of the test.
        Field context = ApplicationDelegate.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only cc_environment is overridden; every other string resolves as usual.
                        return id == R.string.cc_environment ? environment : super.getString(id);
                    }
                };
            }
        });
    }

    @Test
    public void parseResponseTakesTheEventsArrayOfAnObject() throws Exception {
        LightWeightEventSyncTask task = new LightWeightEventSyncTask(new AtomicBoolean());
        JSONArray events = new JSONArray("[{\"oid\":\"a\"}]");
        // Both forms return the same array instance, not a copy.
        assertSame(events, task.parseResponse(new JSONObject().put("events", events)));
        assertSame(events, task.parseResponse(events));
        // A non-array events value and a missing events key both give null.
        assertNull(task.parseResponse(new JSONObject().put("events", "a")));
        assertNull(task.parseResponse(new JSONObject()));
    }
}
