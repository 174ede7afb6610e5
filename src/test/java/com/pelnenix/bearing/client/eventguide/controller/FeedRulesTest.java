package com.pelnenix.bearing.client.eventguide.controller;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderItemFragment;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderModel;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.controller.list.CommentListAdapter;
import com.pelnenix.bearing.client.model.FeedItem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the feed's jobs rest on: wall rows, empty states, slider pages, wall types, comment order.
 */
public class FeedRulesTest extends FeedTestBase {

    @Test
    public void wallRowsSitAfterPaddingAndEmptySlotAndTakeUpdates() throws Exception {
        saveEvent("evt-feed", 1);
        open();
        SocialWallAdapter adapter = new SocialWallAdapter(new SocialWallModel(SocialWallModel.Type.ALL), controller.get());
        ListView parent = new ListView(controller.get());
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getView(1, null, parent).findViewById(android.R.id.empty));
        settle();
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // ordinals: IMAGE_ITEM 0, DEFAULT_ITEM 1, PADDING_ITEM 2, EMPTY_ITEM 3; fp-5 has a photo
        assertEquals(Arrays.asList(2, 3, 1, 1, 1, 1, 0), types);
        assertFalse(adapter.isEnabled(0) || adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));
        assertEquals("Great keynote this morning", text(adapter.getView(2, null, parent), R.id.cc_social_feed_caption));
        assertNull(adapter.getView(1, null, parent).findViewById(android.R.id.empty));

        FeedItem update = new FeedItem(new JSONObject(((FeedItem) adapter.getItem(0)).getJSON().toString()));
        update.setCommentsCount(9);
        update.setLikes(new JSONObject().put("total_count", 4).put("includes_you", true));
        update.setFlagIncludesYou(true);
        adapter.updateItem(update);
        FeedItem.FeedItemObject object = ((FeedItem) adapter.getItem(0)).getObject();
        assertEquals("9 4 true true", object.getCommentsTotalCount() + " " + object.getLikesTotalCount() + " "
                + object.getLikesIncludesYou() + " " + object.getFlagIncludesYou());
        update.getJSON().put("removed", true);
        adapter.updateItem(update);
        assertEquals(6, adapter.getCount());
        assertEquals("fp-2", ((FeedItem) adapter.getItem(0)).getObject().getOid());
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
        assertNotNull(all.getFragmentManager().findFragmentByTag("alertDialog"));
        Menu menu = new MenuBuilder(controller.get());
        all.onCreateOptionsMenu(menu, controller.get().getMenuInflater());
        assertNotNull(menu.findItem(R.id.action_add));

        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putBoolean("feature_activity_feed_sharing", false).commit();
        empty = row(all, 1);
        assertEquals("Nothing here yet", text(empty, R.id.empty_list_title));
        empty.findViewById(R.id.empty_list_action_button).performClick();
        android.content.Intent intent = shadowOf(controller.get()).getNextStartedActivity();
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
        assertEquals(model.getCount() + 1, adapter.getCount());
        for (Fragment card : all.getChildFragmentManager().getFragments()) {
            assertEquals(((SmartContentSliderItemFragment) card).getPosition(), adapter.getItemPosition(card));
        }
        assertEquals(PagerAdapter.POSITION_UNCHANGED, adapter.getItemPosition("not a card"));
        assertTrue(model.containsAt("act-feed-2", 1));
        assertFalse(model.containsAt("act-feed-2", 0) || model.containsAt("act-feed-1", 2) || model.containsAt("act-feed-1", -1));
    }

    @Test
    public void wallTypeFromItsNumber() {
        assertEquals(SocialWallModel.Type.FILTERED, SocialWallModel.Type.valueOf(0));
        assertEquals(SocialWallModel.Type.ALL, SocialWallModel.Type.valueOf(1));
        assertEquals(SocialWallModel.Type.ALL, SocialWallModel.Type.valueOf(7));
        assertEquals(0, SocialWallModel.Type.FILTERED.value());
    }

    static ShareComment comment(String text) throws Exception {
        return new ShareComment(new JSONObject().put("type", "share_comments").put("content", text));
    }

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
        adapter.showViewPrevious();
        assertEquals("^bc", order(adapter));
        adapter.addComments(Arrays.asList(comment("d")));
        adapter.clearViewPrevious();
        adapter.prependComments(new ArrayList<ShareComment>(Arrays.asList(comment("a"))));
        adapter.showViewPrevious();
        assertEquals("^abcd", order(adapter));
        ListView parent = new ListView(controller.get());
        assertEquals("View previous comments", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("a", text(adapter.getView(1, null, parent), R.id.cc_social_feed_caption));
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.cc_social_feed_like_button).getVisibility());
        adapter.addComments(Arrays.asList(new ShareComment(new JSONObject().put("type", "other"))));
        assertEquals(CommentListAdapter.ItemType.COMMENT, adapter.getItemType(1));
        assertEquals(CommentListAdapter.ItemType.UNKNOWN, adapter.getItemType(5));
    }
}
