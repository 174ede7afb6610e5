/*
 * Builds a two-page ViewPager whose child fragments depend on the screen argument. A page change
 * is forwarded to schedule pages through the child fragment manager. An activity result goes only
 * to the page shown at the time.
 */
package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.controller.ActivityFeedFragment;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleFragment;
import com.pelnenix.bearing.client.eventguide.schedule.MyScheduleFragment;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleFragment;

import mobile.appEKxEtzhXgl.R;

/**
 * Two-page pager of a screen: the activity feed (My Feed, All Activity) or the schedule (sessions, My Schedule).
 * It tells a schedule page when the user changes to it (the first page has its own start) and hands activity
 * results on to the current page.
 */
public class GuidePagerFragment extends Fragment {
    /**
     * Values of the "screen" argument; any value other than SCHEDULE produces the feed pages.
     */
    static final int ACTIVITY_FEED = 0;
    static final int SCHEDULE = 1;
    /**
     * Stays null until onCreateView runs, which is why onActivityResult checks it.
     */
    private ViewPager pager;

    static GuidePagerFragment newInstance(int screen, int startPage) {
        GuidePagerFragment fragment = new GuidePagerFragment();
        Bundle args = new Bundle();
        args.putInt("screen", screen);
        args.putInt("page", startPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_pager, container, false);
        // Final so that the anonymous adapter can read it.
        final int screen = getArguments().getInt("screen");
        pager = (ViewPager) view.findViewById(R.id.guide_pager);
        // Pages are children of this fragment, so they are restored with it; getItem runs only for
        // a position that has no fragment yet.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (screen == SCHEDULE) {
                    return position == 0 ? new ScheduleFragment() : new MyScheduleFragment();
                }
                Fragment feed = new ActivityFeedFragment();
                Bundle args = new Bundle();
                // Position 0 is the FILTERED feed and position 1 the ALL feed, matching the titles
                // My Feed and All Activity.
                args.putInt("feedsModelType", position == 0 ? SocialWallModel.Type.FILTERED.value() : SocialWallModel.Type.ALL.value());
                feed.setArguments(args);
                return feed;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int[] titles = screen == SCHEDULE
                        ? new int[]{R.string.guide_sessions_tab, R.string.guide_my_schedule_tab}
                        : new int[]{R.string.guide_my_feed_tab, R.string.guide_all_activity_tab};
                // The position is always 0 or 1 because getCount returns 2, so the two-entry array
                // is never overrun.
                return getString(titles[position]);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                GuidePagerFragment.this.onPageSelected(position);
            }
        });
        // Applied only on first creation; after re-creation the ViewPager restores its own current
        // page.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getArguments().getInt("page"), false);
        }
        return view;
    }

    private Fragment getPage(int position) {
        // Rebuilds the tag FragmentPagerAdapter gives a page by default, "android:switcher:" +
        // view id + ":" + position. It returns null for a page not yet created.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_pager + ":" + position);
    }

    private void onPageSelected(int position) {
        Fragment page = getPage(position);
        // This skips feed pages, null, and a page whose fragment is not yet attached.
        if (page instanceof BaseScheduleFragment && page.isAdded()) {
            ((BaseScheduleFragment) page).onPageSelected();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current page receives the result; the other page never sees it.
        Fragment page = pager == null ? null : getPage(pager.getCurrentItem());
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
