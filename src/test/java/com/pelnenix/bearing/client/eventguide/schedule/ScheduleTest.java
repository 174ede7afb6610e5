package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.bearing.GuideTestSupport;
import com.pelnenix.bearing.client.eventguide.myschedule.CCSchedule;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import mobile.appEKxEtzhXgl.R;

import static com.pelnenix.bearing.GuideTestSupport.pages;
import static com.pelnenix.bearing.GuideTestSupport.playerActions;
import static com.pelnenix.bearing.GuideTestSupport.select;
import static com.pelnenix.bearing.GuideTestSupport.settle;
import static com.pelnenix.bearing.GuideTestSupport.signIn;
import static com.pelnenix.bearing.GuideTestSupport.text;
import static com.pelnenix.bearing.GuideTestSupport.waitForPlayerAction;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the schedule through the pager in GuideActivity, then the rules they rest on. The event runs from
 * yesterday to tomorrow (New York time) with sessions today, one three days before and one five days after.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Filters the "track" column to "Dev". Today only the Panel session and the later Wrapup are
     * Dev.
     */
    private static final ScheduleFilterObject TRACK = new ScheduleFilterObject("Track", "track", "Dev", "Dev");
    /**
     * Has no column or value, yet isSpecificFilter still treats it as a specific filter.
     */
    private static final ScheduleFilterObject BOOKMARKS = new ScheduleFilterObject("Bookmarks", null, null, "Bookmarks");
    static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
    /**
     * JUnit makes a new instance for each test, so every test stores its event and sessions under
     * a fresh oid.
     */
    final String eventOid = "sched-" + UUID.randomUUID();
    ActivityController<GuideActivity> controller;

    /**
     * Returns the date that lies offset days from now in New York, as yyyy-MM-dd. Calendar.add
     * rolls across month and year ends, so day(1) on a month's last day gives the 1st of the next
     * month.
     */
    static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TZ);
        Calendar calendar = Calendar.getInstance(TZ);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return format.format(calendar.getTime());
    }

    /**
     * flags is a JSON fragment placed inside braces: "" gives {} and
     * "\"session_scheduling_enabled\": true" gives that one key. The fixed fields are put on top
     * of it. The event spans day(-1) to day(1), so s0 falls before the event and s9 after it.
     */
    Event saveEvent(String flags) throws Exception {
        JSONObject json = new JSONObject("{" + flags + "}").put("oid", eventOid).put("name", "Sched Conf")
                .put("time_zone", TZ.getID()).put("start_date", day(-1)).put("end_date", day(1));
        Event event = select(json);
        session("s1", "Keynote", day(0) + " 09:30:00", "Design");
        session("s2", "Panel", day(0) + " 09:45:00", "Dev");
        session("s3", "Workshop", day(0) + " 14:00:00", "Design");
        session("s0", "Warmup", day(-3) + " 10:00:00", "Design");
        session("s9", "Wrapup", day(5) + " 10:00:00", "Dev");
        // Signs in only after the sessions are stored.
        signIn("token-alice", null);
        return event;
    }

    void session(String oid, String name, String start, String track) throws Exception {
        // substring(0, 11) keeps "yyyy-MM-dd " including the space, so every session ends at 17:00
        // on the day it starts. Each session oid is the event oid plus the short id, and its room
        // is "Room " plus that id.
        GuideTestSupport.session(eventOid, eventOid + oid, name, start, start.substring(0, 11) + "17:00:00", "Room " + oid, track);
    }

    GuideActivity open(String url) {
        // The controller is stored in a field because page(), recreate() and
        // shadowOf(controller.get()) all work on this activity.
        controller = GuideTestSupport.open(url);
        return controller.get();
    }

    <T extends Fragment> T page(Class<T> type) {
        // Returns the first pager fragment of the requested type. If there is none, it throws an
        // AssertionError that names the type.
        for (Fragment page : pages(controller.get())) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Spinner spinner(Fragment page) {
        return (Spinner) page.getView().findViewById(R.id.cc_event_guide_schedule_spinner);
    }

    /** Picks a day as the user does. */
    static void pickDay(Fragment page, int position) {
        Spinner spinner = spinner(page);
        spinner.setSelection(position);
        // setSelection alone does not notify the listener until a later layout pass, so the
        // listener is called here directly to make the page reload now.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        settle();
    }

    /** The list's items as bound: "# title" for a section, the name for a row. */
    static List<String> rows(BaseScheduleFragment page) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < page.getRecyclerView().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bind(page, i);
            TextView title = (TextView) holder.itemView.findViewById(R.id.list_item_title);
            // Section headers have no list_item_title and their item view is itself a TextView, so
            // they appear as "# " followed by the header text.
            rows.add(title == null ? "# " + ((TextView) holder.itemView).getText() : title.getText().toString());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(BaseScheduleFragment page, int position) {
        RecyclerView list = page.getRecyclerView();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates a fresh holder for the view type at that position and binds it, without going
        // through RecyclerView layout. Clicks on views inside the holder still reach the adapter's
        // listeners.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void sessionsByDayOpenOnTodayInHourSections() throws Exception {
        saveEvent("");
        open("nx://schedule");
        waitForPlayerAction(eventOid, "VIEW_SCHEDULE");
        settle();
        // Splitting on the action name checks that VIEW_SCHEDULE was recorded once, and not again
        // after settling.
        assertEquals(1, playerActions(eventOid).split("VIEW_SCHEDULE").length - 1);
        ScheduleFragment page = page(ScheduleFragment.class);
        // There are five entries: one before the event, its three days, and one after. Position 2
        // is today.
        assertEquals(5, spinner(page).getCount()); // before, three days, after
        assertEquals(2, spinner(page).getSelectedItemPosition());
        // Sessions are grouped by the hour they start: 09:30 and 09:45 fall under 9:00 AM and
        // 14:00 falls under 2:00 PM. s0 and s9 are not today.
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote", "Panel", "# 2:00 PM", "Workshop"), rows(page));
        // Position 1 is Keynote, since position 0 is its header. The subtitle reads start – end ·
        // room · track.
        assertEquals("9:30 AM – 5:00 PM · Room s1 · Design",
                text(bind(page, 1).itemView, R.id.list_item_subtitle));

        // Position 3 is tomorrow, which has no sessions, so the list is empty and the empty view
        // explains why.
        pickDay(page, 3);
        assertEquals(Collections.emptyList(), rows(page));
        TextView empty = (TextView) page.getView().findViewById(R.id.recycler_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No sessions on this day.", empty.getText().toString());
    }

    @Test
    public void toggleBookmarksForMyScheduleOnlyWhenLoggedIn() throws Exception {
        saveEvent("\"session_scheduling_enabled\": true");
        open("nx://schedule");
        ScheduleFragment sessions = page(ScheduleFragment.class);
        // The toggle shows only because session_scheduling_enabled is set. Position 1 is Keynote.
        bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle).performClick();
        settle();
        assertEquals("Added to My Schedule", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote"), rows(page(MyScheduleFragment.class)));
        waitForPlayerAction(eventOid, "ADD_SESSION");

        bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle).performClick();
        settle();
        assertEquals(Collections.emptyList(), rows(page(MyScheduleFragment.class)));

        signIn(null, null);
        View toggle = bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle);
        toggle.performClick();
        settle();
        assertFalse(((android.widget.CheckBox) toggle).isChecked());
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().startsWith("nx://login"));
        assertEquals(Collections.emptyList(), rows(page(MyScheduleFragment.class)));
    }

    @Test
    public void filterPicksATrackAndItsBannerClearsIt() throws Exception {
        saveEvent("");
        GuideActivity activity = open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        page.buildFilterMenuItem().performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The support library packs the fragment's index into the upper 16 bits of a request code
        // that a fragment starts, so the mask recovers the fragment's own code 99.
        assertEquals(99, started.requestCode & 0xffff);

        Activity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, started.intent).setup().get();
        ListView choices = (ListView) ((android.view.ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Track: Design", choices.getAdapter().getItem(2));
        // Position 2 is the Design track choice. The filter activity sets it as its result, and
        // the result is then handed back to GuideActivity, which routes it to the fragment.
        choices.performItemClick(null, 2, 2);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        settle();
        // Panel is Dev, so it drops out, leaving the two Design sessions under their hour headers.
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote", "# 2:00 PM", "Workshop"), rows(page));
        assertEquals("Filtered by Design", text(page.getView(), R.id.filter_banner_text));

        page.getView().findViewById(R.id.filter_banner_clear_button).performClick();
        settle();
        // Five rows again: two headers and three sessions.
        assertEquals(5, rows(page).size());
        assertEquals(View.GONE, page.getView().findViewById(R.id.filter_banner_container).getVisibility());

        // Even with the fourth constructor argument null, the banner must still name Dev.
        page.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("scheduleFilterObject",
                new ScheduleFilterObject("Track", "track", "Dev", null)));
        settle();
        assertEquals(Arrays.asList("# 9:00 AM", "Panel"), rows(page));
        assertEquals("Filtered by Dev", text(page.getView(), R.id.filter_banner_text));
    }

    @Test
    public void addItemSavesItForTheDayOnMySchedule() throws Exception {
        saveEvent("");
        GuideActivity activity = open("nx://mySchedule");
        MyScheduleFragment page = page(MyScheduleFragment.class);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Masked for the same reason as the filter request above.
        assertEquals(1234, started.requestCode & 0xffff);

        MyScheduleAddController add = Robolectric.buildActivity(MyScheduleAddController.class, started.intent).setup().get();
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Lunch with Ana");
        ((Button) form.getChildAt(3)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result data is null, so the page has to pick up the new item by reloading, not from
        // the intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(rows(page).contains("Lunch with Ana"));
    }

    @Test
    public void exportSendsMyScheduleAsICalendar() throws Exception {
        saveEvent("\"my_schedule_export_enabled\": true");
        GuideActivity activity = open("nx://mySchedule");
        // Export needs at least one bookmarked session, so Keynote (s1) is bookmarked first.
        CCSchedule.getInstance().setEventBookmark(activity, eventOid + "s1", true);
        MyScheduleFragment page = page(MyScheduleFragment.class);
        Menu menu = new RoboMenu(activity);
        // Mirrors what the framework does: create the menu, then prepare it. Preparing is what
        // shows the export item when my_schedule_export_enabled is set.
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        page.onPrepareOptionsMenu(menu);
        settle();
        assertTrue(menu.findItem(R.id.action_export).isVisible());

        page.onOptionsItemSelected(menu.findItem(R.id.action_export));
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("export_calendar_dialog");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 0, 0);
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String ical = send.getStringExtra(Intent.EXTRA_TEXT);
        // iCalendar lines end in CRLF, so the check includes \r\n.
        assertTrue(ical.contains("SUMMARY:Keynote\r\n"));
        // The start is written as New York local time with its TZID. For 09:30 today that is the
        // date without dashes followed by T093000.
        assertTrue(ical.contains("DTSTART;TZID=America/New_York:" + day(0).replace("-", "") + "T093000"));
    }

    @Test
    public void rotationKeepsDayFilterAndSectionsAndPageViewsCarryTheFilter() throws Exception {
        saveEvent("");
        open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        page.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("scheduleFilterObject",
                new ScheduleFilterObject("Track", "track", "Design", "Design")));
        // With the Design filter on, the "before" entry holds only Warmup (s0, day -3). Its header
        // is a full date, not an hour, because the day lies outside the event.
        pickDay(page, 0);
        // Uses the default locale and time zone, the same as the header formatter this is compared
        // against.
        SimpleDateFormat title = new SimpleDateFormat("EEEE, MMMM dd");
        List<String> before = Arrays.asList("# " + title.format(new SimpleDateFormat("yyyy-MM-dd").parse(day(-3))), "Warmup");
        assertEquals(before, rows(page));
        page.onPageSelected();
        List<ShadowLog.LogItem> views = ShadowLog.getLogsForTag("AnalyticsEngine");
        // With a track filter active, the page view is logged with the title "Schedule By Track".
        assertTrue(views.get(views.size() - 1).msg.contains("VIEW_TITLE=Schedule By Track"));
        waitForPlayerAction(eventOid, "VIEW_SCHEDULE");

        // recreate() goes through the save-and-restore path a rotation triggers. The day position,
        // the rows and the filter banner must all survive it.
        controller.recreate();
        settle();
        assertEquals("Schedule", controller.get().getTitle().toString());
        ScheduleFragment restored = page(ScheduleFragment.class);
        assertEquals(0, spinner(restored).getSelectedItemPosition());
        assertEquals(before, rows(restored));
        assertEquals("Filtered by Design", text(restored.getView(), R.id.filter_banner_text));
    }

    @Test
    public void eventChangedOffTheMainThreadTurnsScheduleAddOnThere() throws Exception {
        final Event event = saveEvent("");
        open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        // Scheduling is off for this event, so the toggle starts out hidden.
        assertEquals(View.GONE, bind(page, 1).itemView.findViewById(R.id.schedule_item_toggle).getVisibility());
        final List<Boolean> onMain = new ArrayList<Boolean>();
        page.getRecyclerView().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Records, for each onChanged call, whether it runs on the main looper.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        final ContentValues values = new ContentValues();
        values.put("json", event.getJSON().put("session_scheduling_enabled", true).toString());
        Thread sync = new Thread(new Runnable() {
            public void run() {
                // Updates the stored event from a background thread, the way a sync would, this
                // time with scheduling switched on.
                controller.get().getContentResolver().update(AppContentProvider.getEventUri(event), values, null, null);
            }
        });
        sync.start();
        sync.join();
        settle();
        // Requires at least one change notification, and every one of them on the main thread.
        assertFalse(onMain.isEmpty() || onMain.contains(false));
        assertEquals(View.VISIBLE, bind(page, 1).itemView.findViewById(R.id.schedule_item_toggle).getVisibility());
    }

    @Test
    public void emptyViewModeFollowsPageFilterAndScheduling() throws Exception {
        Event on = new Event(new org.json.JSONObject("{\"session_scheduling_enabled\": true}"));
        Event off = new Event(new org.json.JSONObject("{}"));
        ScheduleFilterObject none = ScheduleFilterObject.Builder.buildWithNoFilter();
        // Covers four cases: the schedule page with no filter gives 0, the schedule page with a
        // track filter gives 1, My Schedule with a filter gives 2, and My Schedule with no filter
        // and scheduling off gives 3.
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
        // The loader's selection always starts with the picked day, today here, and the day is
        // also the last segment of the URI.
        CursorLoader byDay = (CursorLoader) page.onCreateLoader(0, null);
        assertEquals("date(start_datetime) = ?", byDay.getSelection());
        assertArrayEquals(new String[]{day(0)}, byDay.getSelectionArgs());
        assertTrue(byDay.getUri().toString().endsWith("/events/" + eventOid + "/lists/activity-tracks/" + day(0)));

        // Setting the field directly only changes what the next onCreateLoader call builds.
        // Nothing reloads.
        page.filterObject = TRACK;
        CursorLoader byTrack = (CursorLoader) page.onCreateLoader(0, null);
        assertEquals("date(start_datetime) = ? AND track = ?", byTrack.getSelection());
        assertArrayEquals(new String[]{day(0), "Dev"}, byTrack.getSelectionArgs());
        // loadInBackground runs the query synchronously. Only Panel is Dev today.
        assertEquals(1, byTrack.loadInBackground().getCount());

        page.filterObject = BOOKMARKS;
        CursorLoader bookmarked = (CursorLoader) page.onCreateLoader(0, null);
        // The bookmark filter adds a condition with no argument, so the arguments hold only the
        // day. Nothing is bookmarked, so the count is 0.
        assertEquals("date(start_datetime) = ? AND bookmark_oid IS NOT NULL", bookmarked.getSelection());
        assertArrayEquals(new String[]{day(0)}, bookmarked.getSelectionArgs());
        assertEquals(0, bookmarked.loadInBackground().getCount());
    }

    @Test
    public void titlesGiveHoursDuringTheEventAndDatesOutsideIt() throws Exception {
        Event event = saveEvent("");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
        time.setTimeZone(TZ);
        // A standalone row adapter gives the section adapter its HH:mm formatter and time zone,
        // without any fragment.
        ScheduleRecyclerAdapter rows = new ScheduleRecyclerAdapter(null, TZ, time, new ScheduleRecyclerAdapter.ScheduleAdapterModel());
        BaseScheduleFragment.DateSectionedRecyclerViewAdapter sections = new BaseScheduleFragment.DateSectionedRecyclerViewAdapter(rows, event);
        MatrixCursor cursor = new MatrixCursor(new String[]{"start_datetime"});
        // Two starts fall inside the event's span (day -1 to day 1) and two fall just outside it,
        // one on each side.
        for (String start : new String[]{day(-2) + " 23:30:00", day(-1) + " 00:45:00", day(1) + " 23:10:00", day(2) + " 08:00:00"}) {
            cursor.addRow(new Object[]{start});
        }
        SimpleDateFormat date = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        date.setTimeZone(TZ);
        String[] titles = new String[4];
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            titles[cursor.getPosition()] = sections.generateTitle(cursor, "start_datetime");
        }
        // Inside the event, a title is the start hour rounded down: 00:45 gives "00:00" and 23:10
        // gives "23:00". Outside it, the title is the date. The expected dates are parsed at noon
        // so the day cannot shift.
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
        // Three days earlier is before the event, but positionForTime maps only exact day strings
        // and the entry names. Such a day gives INVALID_POSITION, not position 0.
        assertEquals(AdapterView.INVALID_POSITION, model.positionForTime(day(-3), event));
        // The edge entries select open-ended ranges: earlier than the first day, or later than the
        // last day.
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
