package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * The My Schedule page (mode 1): the user's bookmarked sessions and own items by day, with the export in the
 * action bar.
 */
public class MyScheduleFragment extends ScheduleFragment {

    @Override
    @Deprecated
    protected int getMode() {
        return 1;
    }
}
