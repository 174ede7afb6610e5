package com.pelnenix.bearing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper shared by the tests and the start: saving and selecting an event, signing in, opening GuideActivity
 * for an nx:// URL and running the main looper while background work finishes.
 */
public final class GuideTestSupport {

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
    }

    /** Saves the event and makes it the selected one. */
    public static Event select(JSONObject json) throws Exception {
        Event event = new Event(json);
        event.save();
        prefs().edit().putString("selected_event_oid", json.getString("oid")).commit();
        return event;
    }

    /** Signs in with the access token and user oid (null leaves them out). */
    public static void signIn(String token, String userOid) {
        prefs().edit().putString("access_token", token).putString("user_oid", userOid).commit();
    }

    public static void session(String event, String oid, String name, String start, String end, String location, String track)
            throws Exception {
        new ScheduleItem(new JSONObject().put("oid", oid).put("event_oid", event).put("name", name).put("start_datetime", start)
                .put("end_datetime", end).put("location_name", location).put("track", track)).save();
    }

    /** GuideActivity started for the URL, once its loads have finished. */
    public static ActivityController<GuideActivity> open(String url) {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        settle();
        return controller;
    }

    /** Gives background threads 20 ms, then runs the main looper with its clock moved the given milliseconds on. */
    private static void step(int clockMillis) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
    }

    /**
     * Runs the main looper, its clock standing, until it and the AsyncTask pool have stayed idle for a while (hub
     * requests, loaders).
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 250; i++) {
            step(0);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            step(20);
        }
        assertTrue("condition not met in 10 s", condition.call());
    }

    /** Waits until the hub has the player action for alice in the event. */
    public static void waitForPlayerAction(final String eventOid, final String trigger) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return playerActions(eventOid).contains(trigger);
            }
        });
    }

    /** The hub's player actions of alice in the event, as JSON text. */
    public static String playerActions(String eventOid) {
        return CompassHttpClient.getInstance().synchronousGet("https://hub.bearing.example/api/game/player_actions/"
                + eventOid + "?access_token=token-alice").getResult().getObject().toString();
    }

    /** The pages of the activity's pagers. */
    public static List<Fragment> pages(FragmentActivity activity) {
        List<Fragment> pages = new ArrayList<Fragment>();
        for (Fragment pager : activity.getSupportFragmentManager().getFragments()) {
            if (pager.isAdded()) {
                pages.addAll(pager.getChildFragmentManager().getFragments());
            }
        }
        return pages;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views in the view, in layout order. */
    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
