package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.eventguide.myschedule.CCSchedule;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleJobsTest extends ScheduleTestBase {

    @Test
    public void sessionsByDayOpenOnTodayInHourSections() throws Exception {
        saveEvent("");
        open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        assertEquals(5, spinner(page).getCount()); // before, three days, after
        assertEquals(2, spinner(page).getSelectedItemPosition());
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote", "Panel", "# 2:00 PM", "Workshop"), rows(page));
        assertEquals("9:30 AM – 5:00 PM · Room s1 · Design",
                ((TextView) bind(page, 1).itemView.findViewById(R.id.list_item_subtitle)).getText().toString());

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
        bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle).performClick();
        settle();
        assertEquals("Added to My Schedule", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote"), rows(page(MyScheduleFragment.class)));
        assertTrue(hubActions("ADD_SESSION").contains("ADD_SESSION"));

        bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle).performClick();
        settle();
        assertEquals(Collections.emptyList(), rows(page(MyScheduleFragment.class)));

        login(null);
        View toggle = bind(sessions, 1).itemView.findViewById(R.id.schedule_item_toggle);
        toggle.performClick();
        settle();
        assertFalse(((android.widget.CheckBox) toggle).isChecked());
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().startsWith("nx://login"));
        assertEquals(Collections.emptyList(), rows(page(MyScheduleFragment.class)));
    }

    private String hubActions(String trigger) throws Exception {
        for (int i = 0; i < 50; i++) {
            InputStream in = new URL("https://hub.bearing.example/api/game/player_actions/" + eventOid + "?access_token=token-alice").openStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            if (body.contains(trigger)) {
                return body;
            }
            settle();
        }
        return "";
    }

    @Test
    public void filterPicksATrackAndItsBannerClearsIt() throws Exception {
        saveEvent("");
        GuideActivity activity = open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        page.buildFilterMenuItem().performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, started.requestCode & 0xffff);

        Activity filter = Robolectric.buildActivity(ScheduleFilterActivity.class, started.intent).setup().get();
        ListView choices = (ListView) ((android.view.ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Track: Design", choices.getAdapter().getItem(2));
        choices.performItemClick(null, 2, 2);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        settle();
        assertEquals(Arrays.asList("# 9:00 AM", "Keynote", "# 2:00 PM", "Workshop"), rows(page));
        assertEquals("Filtered by Design", ((TextView) page.getView().findViewById(R.id.filter_banner_text)).getText().toString());

        page.getView().findViewById(R.id.filter_banner_clear_button).performClick();
        settle();
        assertEquals(5, rows(page).size());
        assertEquals(View.GONE, page.getView().findViewById(R.id.filter_banner_container).getVisibility());

        page.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("scheduleFilterObject",
                new ScheduleFilterObject("Track", "track", "Dev", null)));
        settle();
        assertEquals(Arrays.asList("# 9:00 AM", "Panel"), rows(page));
        assertEquals("Filtered by Dev", ((TextView) page.getView().findViewById(R.id.filter_banner_text)).getText().toString());
    }

    @Test
    public void addItemSavesItForTheDayOnMySchedule() throws Exception {
        saveEvent("");
        GuideActivity activity = open("nx://mySchedule");
        MyScheduleFragment page = page(MyScheduleFragment.class);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode & 0xffff);

        MyScheduleAddController add = Robolectric.buildActivity(MyScheduleAddController.class, started.intent).setup().get();
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Lunch with Ana");
        ((Button) form.getChildAt(3)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(rows(page).contains("Lunch with Ana"));
    }

    @Test
    public void exportSendsMyScheduleAsICalendar() throws Exception {
        saveEvent("\"my_schedule_export_enabled\": true");
        GuideActivity activity = open("nx://mySchedule");
        CCSchedule.getInstance().setEventBookmark(activity, eventOid + "s1", true);
        MyScheduleFragment page = page(MyScheduleFragment.class);
        Menu menu = new RoboMenu(activity);
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        page.onPrepareOptionsMenu(menu);
        settle();
        assertTrue(menu.findItem(R.id.action_export).isVisible());

        page.onOptionsItemSelected(menu.findItem(R.id.action_export));
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("export_calendar_dialog");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 0, 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String ical = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(ical.contains("SUMMARY:Keynote\r\n"));
        assertTrue(ical.contains("DTSTART;TZID=America/New_York:" + day(0).replace("-", "") + "T093000"));
    }

    @Test
    public void rotationKeepsDayFilterAndSectionsAndPageViewsCarryTheFilter() throws Exception {
        saveEvent("");
        open("nx://schedule");
        ScheduleFragment page = page(ScheduleFragment.class);
        page.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("scheduleFilterObject",
                new ScheduleFilterObject("Track", "track", "Design", "Design")));
        pickDay(page, 0);
        SimpleDateFormat title = new SimpleDateFormat("EEEE, MMMM dd");
        List<String> before = Arrays.asList("# " + title.format(new SimpleDateFormat("yyyy-MM-dd").parse(day(-3))), "Warmup");
        assertEquals(before, rows(page));
        page.onPageSelected();
        List<ShadowLog.LogItem> views = ShadowLog.getLogsForTag("AnalyticsEngine");
        assertTrue(views.get(views.size() - 1).msg.contains("VIEW_TITLE=Schedule By Track"));
        assertTrue(hubActions("VIEW_SCHEDULE").contains("VIEW_SCHEDULE"));

        controller.recreate();
        settle();
        ScheduleFragment restored = page(ScheduleFragment.class);
        assertEquals(0, spinner(restored).getSelectedItemPosition());
        assertEquals(before, rows(restored));
        assertEquals("Filtered by Design", ((TextView) restored.getView().findViewById(R.id.filter_banner_text)).getText().toString());
    }
}
