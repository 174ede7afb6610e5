package com.pelnenix.bearing.client.eventguide.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import mobile.appEKxEtzhXgl.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * An event (UTC, yesterday to tomorrow) whose My Schedule holds a session now, one later and one over, and
 * whose feed the hub stub serves (data "feed" of stubs/hub-data.json for "evt-feed"); alice is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {
    ActivityController<GuideActivity> controller;

    static String at(long offsetMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
    }

    static void saveEvent(String oid, int endDays) throws Exception {
        new Event(new JSONObject().put("oid", oid).put("name", "Harbour Days").put("time_zone", "UTC")
                .put("start_date", at(-1440).substring(0, 10)).put("end_date", at(endDays * 1440).substring(0, 10))).save();
        session(oid, "act-feed-1", "Keynote", -30, 30, true);
        session(oid, "act-feed-2", "Panel", 120, 180, true);
        session(oid, "act-feed-3", "Breakfast", -180, -120, true);
        session(oid, "act-feed-4", "Not mine", 10, 20, false);
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putString("selected_event_oid", oid).putString("access_token", "token-alice").commit();
    }

    static void session(String event, String oid, String name, int start, int end, boolean mine) throws Exception {
        new ScheduleItem(new JSONObject().put("oid", oid).put("event_oid", event).put("name", name)
                .put("start_datetime", at(start)).put("end_datetime", at(end)).put("location_name", "Hall " + oid)).save();
        if (mine) {
            ContentValues bookmark = new ContentValues();
            bookmark.put("activity_oid", oid);
            ApplicationDelegate.getContext().getContentResolver().insert(
                    EventContentProvider.buildListUri(Event.findFirstByOid(Event.class, event), "my-schedule").build(), bookmark);
        }
    }

    GuideActivity open() {
        controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nx://eventCompass"))).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until it and the AsyncTask pool stay idle (hub requests, loads). */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The feed page of a tab (0 My Feed, 1 All Activity). */
    ActivityFeedFragment feed(int tab) {
        for (Fragment pager : controller.get().getSupportFragmentManager().getFragments()) {
            if (pager.isAdded()) {
                for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                    if (page instanceof ActivityFeedFragment && ((ActivityFeedFragment) page).getArguments().getInt("feedsModelType") == tab) {
                        return (ActivityFeedFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no feed tab " + tab);
    }

    /** The wall row at a list position, bound as the list binds it. */
    static View row(ActivityFeedFragment feed, int position) {
        ListView list = feed.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /** The list position of the row whose caption is the text, -1 when none. */
    static int find(ActivityFeedFragment feed, String caption) {
        for (int i = 2; i < feed.getListView().getAdapter().getCount(); i++) {
            TextView text = (TextView) row(feed, i).findViewById(R.id.cc_social_feed_caption);
            if (text != null && caption.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
