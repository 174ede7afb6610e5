package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.MatrixCursor;
import android.support.v4.content.CursorLoader;
import android.widget.AdapterView;

import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerModel;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ScheduleRulesTest extends ScheduleTestBase {
    private static final ScheduleFilterObject TRACK = new ScheduleFilterObject("Track", "track", "Dev", "Dev");
    private static final ScheduleFilterObject BOOKMARKS = new ScheduleFilterObject("Bookmarks", null, null, "Bookmarks");

    @Test
    public void emptyViewModeFollowsPageFilterAndScheduling() throws Exception {
        Event on = new Event(new org.json.JSONObject("{\"session_scheduling_enabled\": true}"));
        Event off = new Event(new org.json.JSONObject("{}"));
        ScheduleFilterObject none = ScheduleFilterObject.Builder.buildWithNoFilter();
        assertEquals(0, new ScheduleFragment().getListEmptyViewMode(none, on));
        assertEquals(1, new ScheduleFragment().getListEmptyViewMode(TRACK, on));
        assertEquals(2, new MyScheduleFragment().getListEmptyViewMode(TRACK, on));
        assertEquals(3, new MyScheduleFragment().getListEmptyViewMode(none, off));
    }

    @Test
    public void specificFilterIsAColumnOrTheBookmarks() {
        assertTrue(ScheduleFilterObject.isSpecificFilter(TRACK));
        assertTrue(ScheduleFilterObject.isSpecificFilter(BOOKMARKS));
        assertFalse(ScheduleFilterObject.isSpecificFilter(ScheduleFilterObject.Builder.buildWithNoFilter()));
        assertFalse(ScheduleFilterObject.isSpecificFilter(null));
    }

    @Test
    public void loaderSelectsTheDayThenTheFilter() throws Exception {
        saveEvent("");
        open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        CursorLoader byDay = (CursorLoader) page.onCreateLoader(0, null);
        assertEquals("date(start_datetime) = ?", byDay.getSelection());
        assertArrayEquals(new String[]{day(0)}, byDay.getSelectionArgs());
        assertTrue(byDay.getUri().toString().endsWith("/events/" + eventOid + "/lists/activity-tracks/" + day(0)));

        page.filterObject = TRACK;
        CursorLoader byTrack = (CursorLoader) page.onCreateLoader(0, null);
        assertEquals("date(start_datetime) = ? AND track = ?", byTrack.getSelection());
        assertArrayEquals(new String[]{day(0), "Dev"}, byTrack.getSelectionArgs());
        assertEquals(1, byTrack.loadInBackground().getCount());

        page.filterObject = BOOKMARKS;
        CursorLoader bookmarked = (CursorLoader) page.onCreateLoader(0, null);
        assertEquals("date(start_datetime) = ? AND bookmark_oid IS NOT NULL", bookmarked.getSelection());
        assertArrayEquals(new String[]{day(0)}, bookmarked.getSelectionArgs());
        assertEquals(0, bookmarked.loadInBackground().getCount());
    }

    @Test
    public void titlesGiveHoursDuringTheEventAndDatesOutsideIt() throws Exception {
        Event event = saveEvent("");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        time.setTimeZone(TZ);
        ScheduleRecyclerAdapter rows = new ScheduleRecyclerAdapter(null, TZ, time, new ScheduleRecyclerAdapter.ScheduleAdapterModel());
        BaseScheduleFragment.DateSectionedRecyclerViewAdapter sections = new BaseScheduleFragment.DateSectionedRecyclerViewAdapter(rows, event);
        MatrixCursor cursor = new MatrixCursor(new String[]{"start_datetime"});
        for (String start : new String[]{day(-2) + " 23:30:00", day(-1) + " 00:45:00", day(1) + " 23:10:00", day(2) + " 08:00:00"}) {
            cursor.addRow(new Object[]{start});
        }
        SimpleDateFormat date = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        date.setTimeZone(TZ);
        String[] titles = new String[4];
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            titles[cursor.getPosition()] = sections.generateTitle(cursor, "start_datetime");
        }
        assertEquals(Arrays.asList(date.format(rows.parseDate(day(-2) + " 12:00:00").getTime()), "00:00", "23:00",
                date.format(rows.parseDate(day(2) + " 12:00:00").getTime())), Arrays.asList(titles));
    }

    @Test
    public void spinnerEntriesMapToDaysAndBack() throws Exception {
        Event event = saveEvent("");
        open("nx://schedule");
        ScheduleSpinnerModel model = ((ScheduleSpinnerAdapter) spinner(page(ScheduleFragment.class)).getAdapter()).getModel();
        assertEquals(Arrays.asList("before", day(-1), day(0), day(1), "after"), Arrays.asList(
                model.identifierForPosition(0, event), model.identifierForPosition(1, event), model.identifierForPosition(2, event),
                model.identifierForPosition(3, event), model.identifierForPosition(4, event)));
        assertEquals(4, model.positionForTime("after", event));
        assertEquals(1, model.positionForTime(day(-1), event));
        assertEquals(AdapterView.INVALID_POSITION, model.positionForTime(day(-3), event));
        assertEquals("date(start_datetime) < ?", model.selectionForPosition(0));
        assertEquals("date(start_datetime) > ?", model.selectionForPosition(4));
        try {
            model.positionForTime("tomorrow", event);
            fail();
        } catch (ParseException expected) {
            // neither a day nor an entry name
        }
    }
}
