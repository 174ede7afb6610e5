package com.pelnenix.bearing.client.eventguide.schedule;

import android.view.Menu;
import android.view.MenuInflater;

import mobile.appEKxEtzhXgl.R;

/**
 * The sessions page of the schedule (mode 0): the event's sessions by day, with the filter in the action bar.
 * {@link MyScheduleFragment} is the same page in mode 1; the mode is also the page's loader id.
 */
public class ScheduleFragment extends BaseScheduleFragment {

    @Override
    @Deprecated
    protected int getMode() {
        return 0;
    }

    @Override
    int getLoaderId() {
        return getMode();
    }

    @Override
    String getSortOrder() {
        return "start_datetime, name";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule, menu);
        if (getMode() == 0) {
            menu.findItem(R.id.action_filter).setActionView(buildFilterMenuItem()).setVisible(true);
        }
    }
}
