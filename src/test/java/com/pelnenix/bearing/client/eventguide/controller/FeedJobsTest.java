package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderItemFragment;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderModel;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the activity feed, through GuideActivity on nx://eventCompass and the hub stub.
 */
public class FeedJobsTest extends FeedTestBase {
    static final String HUB = "https://hub.bearing.example/api/v3/social_feed/";

    /** The stub's item of the object oid as alice sees it in the event's All Activity. */
    static JSONObject served(String event, String objectOid) throws Exception {
        JSONArray items = ((JSONObject) CompassHttpClient.getInstance().synchronousGet(HUB + "events/" + event
                + "/all_activity?access_token=token-alice").getResult().getObject()).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getJSONObject("object").getString("oid").equals(objectOid)) {
                return items.getJSONObject(i).getJSONObject("object");
            }
        }
        return null;
    }

    SmartContentSliderItemFragment card(ActivityFeedFragment feed, int position) {
        for (Fragment card : feed.getChildFragmentManager().getFragments()) {
            if (((SmartContentSliderItemFragment) card).getPosition() == position) {
                return (SmartContentSliderItemFragment) card;
            }
        }
        throw new AssertionError("no card " + position);
    }

    String nextUrl() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return intent == null ? null : String.valueOf(intent.getData());
    }

    Dialog shown(String tag, boolean activityManager, ActivityFeedFragment feed) {
        return ((DialogFragment) (activityManager ? controller.get().getSupportFragmentManager() : feed.getFragmentManager())
                .findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void openShowsSliderCardsAndWallRows() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        for (int tab = 0; tab < 2; tab++) {
            SmartContentSliderModel slider = ActivityFeedFragment.getSliderModel(tab);
            assertEquals(2, slider.getCount());
            JSONObject now = (JSONObject) slider.getItem(0);
            assertEquals("act-feed-1 now Keynote Hall act-feed-1", now.getString("oid") + " " + now.getString("header") + " "
                    + now.getString("name") + " " + now.getString("location_name"));
            assertEquals("upcoming", ((JSONObject) slider.getItem(1)).getString("header"));
        }
        ActivityFeedFragment all = feed(1);
        assertTrue(all.getView().findViewById(R.id.cc_social_feed_header_gradient).getBackground() instanceof GradientDrawable);
        View card = card(all, 1).getView();
        assertEquals("Happening now|Keynote|Hall act-feed-1", text(card, R.id.smart_content_header) + "|"
                + text(card, R.id.smart_content_title) + "|" + text(card, R.id.smart_content_location));
        View start = card(all, 0).getView();
        ActivityFeedFragment.getSliderModel(1).setLoading();
        assertEquals("Loading your schedule…", text(start, R.id.smart_content_text));
        assertEquals(View.VISIBLE, start.findViewById(R.id.smart_content_progress).getVisibility());
        ActivityFeedFragment.getSliderModel(1).setLoaded();
        assertEquals("Add sessions to My Schedule to see them here", text(start, R.id.smart_content_text));
        assertEquals(View.GONE, start.findViewById(R.id.smart_content_progress).getVisibility());

        View post = row(all, 2);
        assertEquals("Bob Lindqvist|Shared from Keynote|Great keynote this morning|2 comments", text(post, R.id.cc_social_feed_attendee_name)
                + "|" + text(post, R.id.cc_social_feed_shared_from_session) + "|" + text(post, R.id.cc_social_feed_caption)
                + "|" + text(post, R.id.cc_social_feed_comment_button));
        assertTrue(text(post, R.id.cc_social_feed_like_button).matches("\\d+ likes?"));
        for (int i = 3; i <= 5; i++) {
            View social = row(all, i);
            assertEquals(View.VISIBLE, social.findViewById(R.id.cc_social_feed_photo_type).getVisibility());
            assertEquals(View.GONE, social.findViewById(R.id.cc_social_feed_like_button).getVisibility());
        }
        assertEquals(View.VISIBLE, row(all, 6).findViewById(R.id.cc_social_feed_photo).getVisibility());
        assertEquals(3, feed(0).getListView().getAdapter().getCount());
        assertEquals("Hello from the harbour", text(row(feed(0), 2), R.id.cc_social_feed_caption));
    }

    @Test
    public void refreshReloadsAndScrollingMovesSliderAndBackToTop() throws Exception {
        String event = "evt-feed-" + UUID.randomUUID();
        saveEvent(event, 1);
        open();
        ActivityFeedFragment all = feed(1);
        assertEquals(-1, find(all, "Fresh news"));
        CompassHttpClient.getInstance().synchronousRequest("POST", HUB + "events/" + event + "/posts",
                new JSONObject().put("access_token", "token-bob").put("content", "Fresh news"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getView().findViewById(R.id.list_swipe_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(2, find(all, "Fresh news"));

        ListView list = all.getListView();
        View backToTop = all.getView().findViewById(R.id.back_to_top_button);
        all.onScroll(list, 3, 1, 5);
        assertFalse(all.expanded);
        assertEquals(View.GONE, backToTop.getVisibility());
        all.onScroll(list, 2, 1, 5);
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        list.setSelection(2);
        backToTop.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list.getFirstVisiblePosition());
        all.onScroll(list, 0, 1, 5);
        assertTrue(all.expanded);
        assertEquals(View.GONE, backToTop.getVisibility());

        settle();
        all.onPageSelected(0);
        assertEquals(Model.State.LOADING, ActivityFeedFragment.getSliderModel(1).getState());
    }

    @Test
    public void rowsAndCardsOpenWhatTheyPointTo() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        ActivityFeedFragment all = feed(1);
        card(all, 1).getView().performClick();
        assertEquals("nx://activities/act-feed-1", nextUrl());
        ListView list = all.getListView();
        list.performItemClick(row(all, 3), 3, 3);
        assertEquals("https://social.example/harbourtech/1", nextUrl());
        list.performItemClick(row(all, 4), 4, 4);
        assertEquals("nx://activities/act-feed-1", nextUrl());
        list.performItemClick(row(all, 2), 2, 2);
        assertEquals("nx://activities/act-feed-1", nextUrl());
        row(all, 2).findViewById(R.id.cc_social_feed_attendee_name).performClick();
        assertEquals("nx://attendees/user-bob", nextUrl());
        row(all, 6).findViewById(R.id.cc_social_feed_photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Event event = Event.getSelectedEvent();
        event.getJSON().put("invite_only", true);
        event.save();
        row(all, 2).findViewById(R.id.cc_social_feed_attendee_thumbnail).performClick();
        assertNull(nextUrl());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void likeAndFlagPostOrDeleteAtTheHub() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        for (int id : new int[]{R.id.cc_social_feed_like_button, R.id.cc_social_feed_flag}) {
            String key = id == R.id.cc_social_feed_flag ? "flag" : "likes";
            boolean before = served("evt-feed", "fp-1").getJSONObject(key).getBoolean("includes_you");
            for (int click = 1; click <= 2; click++) {
                View button = row(feed(1), 2).findViewById(id);
                button.performClick();
                assertEquals(click == 1 ? !before : before, button.isSelected());
                settle();
                assertEquals(click == 1 ? !before : before, served("evt-feed", "fp-1").getJSONObject(key).getBoolean("includes_you"));
            }
        }
    }

    void pickPostType(ActivityFeedFragment feed, int position) {
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        settle();
        GridView grid = (GridView) shown("alertDialog", false, feed).findViewById(android.R.id.list);
        grid.performItemClick(null, position, position);
        settle();
    }

    void post(ActivityFeedFragment feed, String text) {
        AlertDialog dialog = (AlertDialog) shown("social_sharing_dialog", true, feed);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void textPostGoesToTheHubAndShowsOnTheWall() throws Exception {
        saveEvent("evt-feed-" + UUID.randomUUID(), 1);
        open();
        ActivityFeedFragment all = feed(1);
        pickPostType(all, 0);
        post(all, "Coffee in hall B");
        assertEquals("Posted to the activity feed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, find(all, "Coffee in hall B"));

        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit().remove("access_token").commit();
        all.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertTrue(nextUrl().startsWith("nx://login"));
    }

    @Test
    public void photoPostTakesTheCameraPictureToTheHub() throws Exception {
        saveEvent("evt-feed-" + UUID.randomUUID(), 1);
        open();
        ActivityFeedFragment mine = feed(0);
        pickPostType(mine, 1);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
        controller.pause().resume();
        settle();
        AlertDialog dialog = (AlertDialog) shown("social_sharing_dialog", true, mine);
        assertTrue(((ImageView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.edit).getParent()).getChildAt(0)).getDrawable() != null);
        post(mine, "Harbour view");
        View row = row(mine, find(mine, "Harbour view"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cc_social_feed_photo).getVisibility());
    }

    @Test
    public void commentButtonOpensTheListAndItsResultUpdatesTheRow() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        ActivityFeedFragment mine = feed(0);
        row(mine, 2).findViewById(R.id.cc_social_feed_comment_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(4632, started.requestCode);
        assertEquals("nx://commentList", started.intent.getData().toString());
        assertEquals("fp-5 my_feed_items", started.intent.getStringExtra("feed_item_oid")
                + " " + started.intent.getStringExtra("table_name"));
        assertTrue(started.intent.getStringExtra("comment_create_url").startsWith(HUB + "posts/fp-5/comments"));
        FeedItem item = started.intent.getParcelableExtra("feed_item");
        item.setCommentsCount(5);
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("feed_item", item));
        assertEquals("5 comments", text(row(mine, 2), R.id.cc_social_feed_comment_button));
    }

    @Test
    public void rotationKeepsStateAndTheObserverRefreshesNames() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        ((ViewPager) feed(1).getView().findViewById(R.id.slider)).setCurrentItem(2, false);
        controller.recreate();
        assertEquals(7, feed(1).getListView().getAdapter().getCount());
        settle();
        assertEquals(2, ((ViewPager) feed(1).getView().findViewById(R.id.slider)).getCurrentItem());

        ActivityFeedFragment all = feed(1);
        ScheduleItem keynote = ScheduleItem.findFirstByOid(ScheduleItem.class, "act-feed-1");
        keynote.getJSON().put("name", "Opening keynote");
        keynote.save();
        assertEquals("Shared from Keynote", text(row(all, 2), R.id.cc_social_feed_shared_from_session));
        ApplicationDelegate.getContext().getContentResolver().notifyChange(
                EventContentProvider.buildListUri(Event.getSelectedEvent(), "event-compass").build(), null);
        settle();
        assertEquals("Shared from Opening keynote", text(row(all, 2), R.id.cc_social_feed_shared_from_session));
    }
}
