package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.eventguide.detail.fragment.AttendeeDetailFragment;
import com.pelnenix.bearing.client.eventguide.settings.SettingsFragment;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;

import mobile.appEKxEtzhXgl.R;

/**
 * The launcher activity: shows the screen for the nx:// URL in its intent's data (the activity feed when
 * there is none) and hands results of requests that it started on to its fragments.
 */
public class GuideActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new AccessHandler(), "access_handler").commit();
        }
        Uri url = getIntent().getData();
        showScreen(url == null ? Uri.parse("nx://eventCompass") : url, savedInstanceState == null);
    }

    /** Sets the screen's title; adds its fragment only when the activity is new (a re-created one restores it). */
    private void showScreen(Uri url, boolean addFragment) {
        String screen = url.getHost();
        Fragment fragment = null;
        if ("eventCompass".equals(screen)) {
            setTitle(R.string.guide_activity_feed_title);
            fragment = GuidePagerFragment.newInstance(GuidePagerFragment.ACTIVITY_FEED, 0);
        } else if ("schedule".equals(screen) || "mySchedule".equals(screen)) {
            setTitle(R.string.guide_schedule_title);
            fragment = GuidePagerFragment.newInstance(GuidePagerFragment.SCHEDULE, "schedule".equals(screen) ? 0 : 1);
        } else if ("attendees".equals(screen) && url.getPathSegments().size() == 1) {
            fragment = new AttendeeDetailFragment();
            Bundle args = new Bundle();
            args.putString("oid", url.getLastPathSegment());
            fragment.setArguments(args);
        } else if ("settings".equals(screen)) {
            setTitle(R.string.guide_settings_title);
            if (addFragment) {
                getFragmentManager().beginTransaction().replace(R.id.guide_content, new SettingsFragment()).commit();
            }
        }
        // Any other nx:// URL belongs to a screen outside this code: the content stays empty.
        if (fragment != null && addFragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.guide_content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests that a fragment started reach that fragment through super; the activity's own go to all.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
