package com.pelnenix.bearing.client.eventguide.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.GuideTestSupport;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.eventcompass.ISmartContentSliderModelDelegate;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderItemFragment;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderModel;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.controller.list.CommentListAdapter;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import mobile.appEKxEtzhXgl.R;

import static com.pelnenix.bearing.GuideTestSupport.pages;
import static com.pelnenix.bearing.GuideTestSupport.prefs;
import static com.pelnenix.bearing.GuideTestSupport.select;
import static com.pelnenix.bearing.GuideTestSupport.settle;
import static com.pelnenix.bearing.GuideTestSupport.signIn;
import static com.pelnenix.bearing.GuideTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the activity feed, through GuideActivity on nx://eventCompass and the hub stub, then the rules they
 * rest on: wall rows, empty states, slider pages, wall types, comment order.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Base of the social feed API; paths for events, posts and comments are appended to it.
     */
    static final String HUB = "https://hub.bearing.example/api/v3/social_feed/";
    /**
     * Set by open(); each call to open() replaces it with a new activity.
     */
    ActivityController<GuideActivity> controller;

    /**
     * An event (UTC, yesterday to tomorrow) whose My Schedule holds a session now, one later and one over, and
     * whose feed the hub stub serves (data "feed" of stubs/hub-data.json for "evt-feed"); alice is signed in.
     */
    static void saveEvent(String oid, int endDays) throws Exception {
        // Start and end dates are cut from at() to their yyyy-MM-dd part: one day before now and
        // endDays days after.
        select(new JSONObject().put("oid", oid).put("name", "Harbour Days").put("time_zone", "UTC")
                .put("start_date", at(-1440).substring(0, 10)).put("end_date", at(endDays * 1440).substring(0, 10)));
        // Offsets are in minutes from now. The Keynote runs now (-30 to 30), so it becomes the
        // slider's happening-now entry; the Panel is later and Breakfast is over.
        session(oid, "act-feed-1", "Keynote", -30, 30, true);
        session(oid, "act-feed-2", "Panel", 120, 180, true);
        session(oid, "act-feed-3", "Breakfast", -180, -120, true);
        // Not bookmarked, so it stays out of My Schedule and the slider even though it starts in
        // ten minutes.
        session(oid, "act-feed-4", "Not mine", 10, 20, false);
        // Signs in as alice with no user oid.
        signIn("token-alice", null);
    }

    static String at(long offsetMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Minutes are scaled to milliseconds; for example, at(-1440) is this time yesterday in
        // UTC.
        return format.format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
    }

    static void session(String event, String oid, String name, int start, int end, boolean mine) throws Exception {
        GuideTestSupport.session(event, oid, name, at(start), at(end), "Hall " + oid, null);
        if (mine) {
            // Bookmarks the session by inserting its oid into the event's my-schedule list through
            // the content resolver.
            ContentValues bookmark = new ContentValues();
            bookmark.put("activity_oid", oid);
            ApplicationDelegate.getContext().getContentResolver().insert(
                    EventContentProvider.buildListUri(Event.findFirstByOid(Event.class, event), "my-schedule").build(), bookmark);
        }
    }

    void open() {
        controller = GuideTestSupport.open("nx://eventCompass");
    }

    /** The feed page of a tab (0 My Feed, 1 All Activity). */
    ActivityFeedFragment feed(int tab) {
        for (Fragment page : pages(controller.get())) {
            // Tabs are told apart by their feedsModelType argument.
            if (page instanceof ActivityFeedFragment && ((ActivityFeedFragment) page).getArguments().getInt("feedsModelType") == tab) {
                return (ActivityFeedFragment) page;
            }
        }
        throw new AssertionError("no feed tab " + tab);
    }

    /** The wall row at a list position, bound as the list binds it. */
    static View row(ActivityFeedFragment feed, int position) {
        ListView list = feed.getListView();
        // Passing no convert view forces a fresh row, so each call rebinds from the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The list position of the row whose caption is the text, -1 when none. */
    static int find(ActivityFeedFragment feed, String caption) {
        // Starts at 2 because positions 0 and 1 are the padding row and the empty slot, which have
        // no caption.
        for (int i = 2; i < feed.getListView().getAdapter().getCount(); i++) {
            TextView text = (TextView) row(feed, i).findViewById(R.id.cc_social_feed_caption);
            // Rows without a caption view are skipped.
            if (text != null && caption.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The stub's item of the object oid as alice sees it in the event's All Activity. */
    static JSONObject served(String event, String objectOid) throws Exception {
        // Reads the hub's All Activity for the event synchronously as alice, so tests can check
        // what the hub stored after a click.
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
            // Every child fragment of the feed is taken to be a slider card; cards are matched by
            // their pager position.
            if (((SmartContentSliderItemFragment) card).getPosition() == position) {
                return (SmartContentSliderItemFragment) card;
            }
        }
        throw new AssertionError("no card " + position);
    }

    String nextUrl() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Consumes the next started activity; gives null when none was started since the last
        // call.
        return intent == null ? null : String.valueOf(intent.getData());
    }

    Dialog shown(String tag, boolean activityManager, ActivityFeedFragment feed) {
        // The sharing dialog is looked up on the activity's fragment manager and the post type
        // dialog on the feed's.
        return ((DialogFragment) (activityManager ? controller.get().getSupportFragmentManager() : feed.getFragmentManager())
                .findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void openShowsSliderCardsAndWallRows() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        for (int tab = 0; tab < 2; tab++) {
            // Both tabs hold the same two slider entries, the now and upcoming sessions; the
            // finished and unbookmarked ones are left out.
            SmartContentSliderModel slider = ActivityFeedFragment.getSliderModel(tab);
            assertEquals(2, slider.getCount());
            JSONObject now = (JSONObject) slider.getItem(0);
            assertEquals("act-feed-1 now Keynote Hall act-feed-1", now.getString("oid") + " " + now.getString("header") + " "
                    + now.getString("name") + " " + now.getString("location_name"));
            assertEquals("upcoming", ((JSONObject) slider.getItem(1)).getString("header"));
        }
        ActivityFeedFragment all = feed(1);
        // The header behind the slider is drawn with a gradient.
        assertTrue(all.getView().findViewById(R.id.cc_social_feed_header_gradient).getBackground() instanceof GradientDrawable);
        // Card position 1 shows the first slider entry, because position 0 is the starting page.
        View card = card(all, 1).getView();
        assertEquals("Happening now|Keynote|Hall act-feed-1", text(card, R.id.smart_content_header) + "|"
                + text(card, R.id.smart_content_title) + "|" + text(card, R.id.smart_content_location));
        View start = card(all, 0).getView();
        // The starting page follows the slider model's state: loading shows a message and a
        // progress bar, and loaded shows the hint and hides the bar.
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
        // The like count depends on the hub stub's state, so only its form is checked.
        assertTrue(text(post, R.id.cc_social_feed_like_button).matches("\\d+ likes?"));
        // Rows 3 to 5 are social-network items, which show a type badge and no like button.
        for (int i = 3; i <= 5; i++) {
            View social = row(all, i);
            assertEquals(View.VISIBLE, social.findViewById(R.id.cc_social_feed_photo_type).getVisibility());
            assertEquals(View.GONE, social.findViewById(R.id.cc_social_feed_like_button).getVisibility());
        }
        assertEquals(View.VISIBLE, row(all, 6).findViewById(R.id.cc_social_feed_photo).getVisibility());
        // My Feed holds the padding row, the empty slot and one post.
        assertEquals(3, feed(0).getListView().getAdapter().getCount());
        assertEquals("Hello from the harbour", text(row(feed(0), 2), R.id.cc_social_feed_caption));

        // A post made now (the hub stamps it to the nanosecond) reads as made now.
        String fresh = "evt-feed-" + UUID.randomUUID();
        // The new event starts with an empty feed in the stub, so the post made below is its only
        // item and sits at row 2.
        saveEvent(fresh, 1);
        CompassHttpClient.getInstance().synchronousRequest("POST", HUB + "events/" + fresh + "/posts",
                new JSONObject().put("access_token", "token-bob").put("content", "Just posted"));
        open();
        // The nanosecond timestamp is cut to milliseconds before parsing, so the elapsed text
        // reads as now.
        assertEquals("0 minutes ago", text(row(feed(1), 2), R.id.cc_social_feed_time_elapsed));
    }

    @Test
    public void refreshReloadsAndScrollingMovesSliderAndBackToTop() throws Exception {
        String event = "evt-feed-" + UUID.randomUUID();
        saveEvent(event, 1);
        open();
        ActivityFeedFragment all = feed(1);
        // The post is not in the feed before it is made.
        assertEquals(-1, find(all, "Fresh news"));
        CompassHttpClient.getInstance().synchronousRequest("POST", HUB + "events/" + event + "/posts",
                new JSONObject().put("access_token", "token-bob").put("content", "Fresh news"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getView().findViewById(R.id.list_swipe_refresh);
        // The refresh listener is read from the private mListener field and called directly, as a
        // swipe would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner shows until settle() lets the reload finish.
        assertTrue(swipe.isRefreshing());
        settle();
        assertFalse(swipe.isRefreshing());
        // The new post lands at the first wall position.
        assertEquals(2, find(all, "Fresh news"));

        ListView list = all.getListView();
        View backToTop = all.getView().findViewById(R.id.back_to_top_button);
        // The arguments are first visible item, visible count and total. With first visible 3, the
        // header stays collapsed and the back-to-top button stays gone.
        all.onScroll(list, 3, 1, 5);
        assertFalse(all.expanded);
        assertEquals(View.GONE, backToTop.getVisibility());
        // With first visible 2, the back-to-top button shows.
        all.onScroll(list, 2, 1, 5);
        assertEquals(View.VISIBLE, backToTop.getVisibility());
        list.setSelection(2);
        backToTop.performClick();
        // Half a second of looper time lets the scroll back to the top run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list.getFirstVisiblePosition());
        // Back at the top, the header expands again and the button hides.
        all.onScroll(list, 0, 1, 5);
        assertTrue(all.expanded);
        assertEquals(View.GONE, backToTop.getVisibility());

        settle();
        // Selecting slider page 0 puts the slider model back into loading.
        all.onPageSelected(0);
        assertEquals(Model.State.LOADING, ActivityFeedFragment.getSliderModel(1).getState());

        // Stopped, the feed no longer reloads its slider every five minutes.
        controller.pause().stop();
        final int[] loads = new int[1];
        // The delegate counts load starts; six minutes of looper time would cover a five-minute
        // reload if the stopped feed still scheduled one.
        ActivityFeedFragment.getSliderModel(1).setDelayedLoadDelegate(new ISmartContentSliderModelDelegate() {
            public void onDelayedLoad() {
            }

            public void onStartLoad() {
                loads[0]++;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(0, loads[0]);
    }

    @Test
    public void rowsAndCardsOpenWhatTheyPointTo() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        ActivityFeedFragment all = feed(1);
        // Card 1 is the Keynote card, and a tap opens its session.
        card(all, 1).getView().performClick();
        assertEquals("nx://activities/act-feed-1", nextUrl());
        ListView list = all.getListView();
        // Row 3 is a social item that opens its external link; row 4 and the post at row 2 both
        // open the Keynote session they point to.
        list.performItemClick(row(all, 3), 3, 3);
        assertEquals("https://social.example/harbourtech/1", nextUrl());
        list.performItemClick(row(all, 4), 4, 4);
        assertEquals("nx://activities/act-feed-1", nextUrl());
        list.performItemClick(row(all, 2), 2, 2);
        assertEquals("nx://activities/act-feed-1", nextUrl());
        // The author name opens the attendee's profile.
        row(all, 2).findViewById(R.id.cc_social_feed_attendee_name).performClick();
        assertEquals("nx://attendees/user-bob", nextUrl());
        // A photo tap shows the picture in a dialog instead of starting an activity.
        row(all, 6).findViewById(R.id.cc_social_feed_photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Event event = Event.getSelectedEvent();
        // For an invite-only event, an attendee thumbnail starts nothing and shows an alert
        // instead.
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
            // Likes and flags sit under different keys of the served object.
            String key = id == R.id.cc_social_feed_flag ? "flag" : "likes";
            // The starting state is read from the hub rather than assumed, so the loop works from
            // either state.
            boolean before = served("evt-feed", "fp-1").getJSONObject(key).getBoolean("includes_you");
            for (int click = 1; click <= 2; click++) {
                // The row is rebound on each pass, so the button reflects the adapter's current
                // item.
                View button = row(feed(1), 2).findViewById(id);
                button.performClick();
                // The first click toggles the button at once and the hub after settle(); the
                // second click puts both back.
                assertEquals(click == 1 ? !before : before, button.isSelected());
                settle();
                assertEquals(click == 1 ? !before : before, served("evt-feed", "fp-1").getJSONObject(key).getBoolean("includes_you"));
            }
        }
        // A post without an object keeps its like button; a tap on it does nothing.
        ((FeedItem) feed(1).getListView().getItemAtPosition(0)).getJSON().remove("object");
        // The item at list position 0 is the one row 2 shows, because the adapter's items skip the
        // padding and empty slots. Without its object, the like button still shows, but a click
        // does not select it.
        View like = row(feed(1), 2).findViewById(R.id.cc_social_feed_like_button);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        assertFalse(like.isSelected());
    }

    void pickPostType(ActivityFeedFragment feed, int position) {
        // The add action opens the post type grid as alertDialog on the feed's fragment manager;
        // position 0 picks a text post and 1 a photo post.
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        settle();
        GridView grid = (GridView) shown("alertDialog", false, feed).findViewById(android.R.id.list);
        grid.performItemClick(null, position, position);
        settle();
    }

    void post(ActivityFeedFragment feed, String text) {
        AlertDialog dialog = (AlertDialog) shown("social_sharing_dialog", true, feed);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The positive button sends the post; settle() waits for the hub request and the reload.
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
        // A toast confirms the post, and the wall shows it first.
        assertEquals("Posted to the activity feed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, find(all, "Coffee in hall B"));

        // Once signed out, the add action sends the user to login instead of opening the dialog.
        signIn(null, null);
        all.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertTrue(nextUrl().startsWith("nx://login"));
    }

    @Test
    public void photoPostTakesTheCameraPictureToTheHub() throws Exception {
        saveEvent("evt-feed-" + UUID.randomUUID(), 1);
        open();
        ActivityFeedFragment mine = feed(0);
        pickPostType(mine, 1);
        // Picking a photo launches the camera for a result, with the file URI to write given as
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        // A real JPEG is written there so the dialog has a picture to preview.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
        // The pause and resume run the activity's lifecycle after the result, before the dialog is
        // checked.
        controller.pause().resume();
        settle();
        AlertDialog dialog = (AlertDialog) shown("social_sharing_dialog", true, mine);
        // The preview image is the first child of the text field's parent.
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
        // The comment list is started for a result under this request code, with the item's oid,
        // table name and comment create URL as extras.
        assertEquals(4632, started.requestCode);
        assertEquals("nx://commentList", started.intent.getData().toString());
        assertEquals("fp-5 my_feed_items", started.intent.getStringExtra("feed_item_oid")
                + " " + started.intent.getStringExtra("table_name"));
        assertTrue(started.intent.getStringExtra("comment_create_url").startsWith(HUB + "posts/fp-5/comments"));
        // Back from the list without a result leaves the row as it is.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // The item sent in the intent comes back with five comments, and the row takes the
        // returned count.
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
        // Recreating the activity checks that the wall rows and the slider page survive a
        // rotation.
        controller.recreate();
        // Seven rows (padding, empty slot and five items) are present before settle().
        assertEquals(7, feed(1).getListView().getAdapter().getCount());
        settle();
        assertEquals(2, ((ViewPager) feed(1).getView().findViewById(R.id.slider)).getCurrentItem());

        ActivityFeedFragment all = feed(1);
        ScheduleItem keynote = ScheduleItem.findFirstByOid(ScheduleItem.class, "act-feed-1");
        keynote.getJSON().put("name", "Opening keynote");
        keynote.save();
        // Saving the session alone leaves the row unchanged; the row changes once the
        // event-compass list URI is notified.
        assertEquals("Shared from Keynote", text(row(all, 2), R.id.cc_social_feed_shared_from_session));
        ApplicationDelegate.getContext().getContentResolver().notifyChange(
                EventContentProvider.buildListUri(Event.getSelectedEvent(), "event-compass").build(), null);
        settle();
        assertEquals("Shared from Opening keynote", text(row(all, 2), R.id.cc_social_feed_shared_from_session));
    }

    @Test
    public void wallRowsSitAfterPaddingAndEmptySlotAndTakeUpdates() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        // A separate adapter is built outside the screen so its row layout can be checked
        // directly.
        SocialWallAdapter adapter = new SocialWallAdapter(new SocialWallModel(SocialWallModel.Type.ALL), controller.get());
        ListView parent = new ListView(controller.get());
        // Before loading, it already has its two fixed rows, and the empty slot shows no empty
        // view.
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getView(1, null, parent).findViewById(android.R.id.empty));
        settle();
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // ordinals: IMAGE_ITEM 0, DEFAULT_ITEM 1, PADDING_ITEM 2, EMPTY_ITEM 3; fp-5 has a photo
        assertEquals(Arrays.asList(2, 3, 1, 1, 1, 1, 0), types);
        // Padding and empty-slot rows cannot be clicked.
        assertFalse(adapter.isEnabled(0) || adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));
        assertEquals("Great keynote this morning", text(adapter.getView(2, null, parent), R.id.cc_social_feed_caption));
        assertNull(adapter.getView(1, null, parent).findViewById(android.R.id.empty));

        FeedItem update = new FeedItem(new JSONObject(((FeedItem) adapter.getItem(0)).getJSON().toString()));
        update.setCommentsCount(9);
        update.setLikes(new JSONObject().put("total_count", 4).put("includes_you", true));
        update.setFlagIncludesYou(true);
        // updateItem copies the update's comment, like and flag fields into the item already held
        // at position 0.
        adapter.updateItem(update);
        FeedItem.FeedItemObject object = ((FeedItem) adapter.getItem(0)).getObject();
        assertEquals("9 4 true true", object.getCommentsTotalCount() + " " + object.getLikesTotalCount() + " "
                + object.getLikesIncludesYou() + " " + object.getFlagIncludesYou());
        update.getJSON().put("removed", true);
        adapter.updateItem(update);
        // An update marked removed drops the item, leaving six rows with fp-2 first.
        assertEquals(6, adapter.getCount());
        assertEquals("fp-2", ((FeedItem) adapter.getItem(0)).getObject().getOid());

        // A removed item gets a blank row, which a later row can take over.
        ((FeedItem) adapter.getItem(0)).getJSON().put("removed", true);
        // An item flagged removed still gets a view from getView. Reusing that view as the convert
        // view for row 3 binds the next item into it.
        View blank = adapter.getView(2, null, parent);
        assertNotNull(blank);
        assertEquals("Venue at dawn", text(adapter.getView(3, blank, parent), R.id.cc_social_feed_caption));
    }

    @Test
    public void emptyWallOffersPostingOrNotificationsAndMenuFollowsSharing() throws Exception {
        saveEvent("evt-feed-" + UUID.randomUUID(), 1);
        open();
        ActivityFeedFragment all = feed(1);
        View empty = row(all, 1);
        assertEquals("Be the first to post", text(empty, R.id.empty_list_title));
        empty.findViewById(R.id.empty_list_action_button).performClick();
        settle();
        // With sharing on, the empty state's button opens the post type dialog.
        assertNotNull(all.getFragmentManager().findFragmentByTag("alertDialog"));
        Menu menu = new MenuBuilder(controller.get());
        all.onCreateOptionsMenu(menu, controller.get().getMenuInflater());
        assertNotNull(menu.findItem(R.id.action_add));

        // Turning the sharing feature off changes the empty state to a notifications link and
        // removes the add action.
        prefs().edit().putBoolean("feature_activity_feed_sharing", false).commit();
        empty = row(all, 1);
        assertEquals("Nothing here yet", text(empty, R.id.empty_list_title));
        empty.findViewById(R.id.empty_list_action_button).performClick();
        android.content.Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The notifications screen opens on tab 2, passed in the extra-data bundle.
        assertEquals("nx://notifications 2", intent.getData() + " " + intent.getBundleExtra("com.pelnenix.extraData").getInt("tab_position"));
        menu = new MenuBuilder(controller.get());
        all.onCreateOptionsMenu(menu, controller.get().getMenuInflater());
        assertNull(menu.findItem(R.id.action_add));
    }

    @Test
    public void sliderHasAStartingPageAndKnowsItsCards() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        ActivityFeedFragment all = feed(1);
        SmartContentSliderModel model = ActivityFeedFragment.getSliderModel(1);
        SmartContentSliderAdapter adapter = (SmartContentSliderAdapter) ((ViewPager) all.getView().findViewById(R.id.slider)).getAdapter();
        // The pager has one more page than the model, the extra one being the starting page.
        assertEquals(model.getCount() + 1, adapter.getCount());
        for (Fragment card : all.getChildFragmentManager().getFragments()) {
            assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(card)); // rebuilt on a change
        }
        // Objects other than cards report POSITION_UNCHANGED.
        assertEquals(PagerAdapter.POSITION_UNCHANGED, adapter.getItemPosition("not a card"));
        // containsAt checks for an oid at a model position; a wrong position, or one out of range
        // such as -1, gives false.
        assertTrue(model.containsAt("act-feed-2", 1));
        assertFalse(model.containsAt("act-feed-2", 0) || model.containsAt("act-feed-1", 2) || model.containsAt("act-feed-1", -1));
    }

    @Test
    public void wallTypeFromItsNumber() {
        // Number 0 gives FILTERED, while 1 and 7 both give ALL.
        assertEquals(SocialWallModel.Type.FILTERED, SocialWallModel.Type.valueOf(0));
        assertEquals(SocialWallModel.Type.ALL, SocialWallModel.Type.valueOf(1));
        assertEquals(SocialWallModel.Type.ALL, SocialWallModel.Type.valueOf(7));
        assertEquals(0, SocialWallModel.Type.FILTERED.value());
    }

    static ShareComment comment(String text) throws Exception {
        return new ShareComment(new JSONObject().put("type", "share_comments").put("content", text));
    }

    /**
     * Writes each comment's content in adapter order, with ^ standing for the view-previous row.
     */
    static String order(CommentListAdapter adapter) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ShareComment item = (ShareComment) adapter.getItem(i);
            order.append(adapter.getItemType(i) == CommentListAdapter.ItemType.VIEW_PREVIOUS ? "^" : item.getContent());
        }
        return order.toString();
    }

    @Test
    public void commentsKeepViewPreviousFirstAndTheirOrder() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        CommentListAdapter adapter = new CommentListAdapter(controller.get());
        adapter.addComments(Arrays.asList(comment("b"), comment("c")));
        adapter.showViewPrevious();
        // Calling showViewPrevious twice still yields a single view-previous row at the top.
        adapter.showViewPrevious();
        assertEquals("^bc", order(adapter));
        adapter.addComments(Arrays.asList(comment("d")));
        // The row is cleared before prepending so the older comment goes in front, and it is shown
        // again afterwards.
        adapter.clearViewPrevious();
        adapter.prependComments(new ArrayList<ShareComment>(Arrays.asList(comment("a"))));
        adapter.showViewPrevious();
        assertEquals("^abcd", order(adapter));
        ListView parent = new ListView(controller.get());
        // Row 0 is a bare text view, while comment rows use the feed caption layout with likes
        // hidden.
        assertEquals("View previous comments", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("a", text(adapter.getView(1, null, parent), R.id.cc_social_feed_caption));
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.cc_social_feed_like_button).getVisibility());
        // A comment of another type appended at the end gets type UNKNOWN, while the earlier ones
        // stay COMMENT.
        adapter.addComments(Arrays.asList(new ShareComment(new JSONObject().put("type", "other"))));
        assertEquals(CommentListAdapter.ItemType.COMMENT, adapter.getItemType(1));
        assertEquals(CommentListAdapter.ItemType.UNKNOWN, adapter.getItemType(5));
    }
}
