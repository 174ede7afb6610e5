package com.pelnenix.bearing.client.eventguide.schedule;

import android.view.Menu;
import android.view.MenuInflater;

import mobile.appEKxEtzhXgl.R;

/**
 * The My Schedule page: the user's bookmarked sessions and own items by day, with the export in the action bar.
 */
public class MyScheduleFragment extends BaseScheduleFragment {

    @Override
    @Deprecated
    protected int getMode() {
        return 1;
    }

    @Override
    int getLoaderId() {
        return 1;
    }

    @Override
    String getSortOrder() {
        return "start_datetime, name";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule, menu);
    }
}
