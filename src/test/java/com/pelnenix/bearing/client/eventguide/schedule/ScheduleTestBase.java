package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import mobile.appEKxEtzhXgl.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * An event from yesterday to tomorrow (New York time) with sessions today, one three days before and one five days
 * after; GuideActivity opened on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScheduleTestBase {
    static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
    final String eventOid = "sched-" + UUID.randomUUID();
    ActivityController<GuideActivity> controller;

    static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TZ);
        Calendar calendar = Calendar.getInstance(TZ);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return format.format(calendar.getTime());
    }

    Event saveEvent(String flags) throws Exception {
        JSONObject json = new JSONObject("{" + flags + "}").put("oid", eventOid).put("name", "Sched Conf")
                .put("time_zone", TZ.getID()).put("start_date", day(-1)).put("end_date", day(1));
        Event event = new Event(json);
        event.save();
        session("s1", "Keynote", day(0) + " 09:30:00", "Design");
        session("s2", "Panel", day(0) + " 09:45:00", "Dev");
        session("s3", "Workshop", day(0) + " 14:00:00", "Design");
        session("s0", "Warmup", day(-3) + " 10:00:00", "Design");
        session("s9", "Wrapup", day(5) + " 10:00:00", "Dev");
        login("token-alice");
        return event;
    }

    void session(String oid, String name, String start, String track) throws Exception {
        new ScheduleItem(new JSONObject().put("oid", eventOid + oid).put("event_oid", eventOid).put("name", name)
                .put("start_datetime", start).put("end_datetime", start.substring(0, 11) + "17:00:00")
                .put("location_name", "Room " + oid).put("track", track)).save();
    }

    void login(String token) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putString("selected_event_oid", eventOid).putString("access_token", token).commit();
    }

    GuideActivity open(String url) {
        controller = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until it and the AsyncTask pool have stayed idle for a while (loaders, AsyncTasks). */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 5 && i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    <T extends Fragment> T page(Class<T> type) {
        for (Fragment pager : controller.get().getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.isAdded() ? pager.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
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
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        settle();
    }

    /** The list's items as bound: "# title" for a section, the name for a row. */
    static List<String> rows(BaseScheduleFragment page) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < page.getRecyclerView().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bind(page, i);
            TextView title = (TextView) holder.itemView.findViewById(R.id.list_item_title);
            rows.add(title == null ? "# " + ((TextView) holder.itemView).getText() : title.getText().toString());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(BaseScheduleFragment page, int position) {
        RecyclerView list = page.getRecyclerView();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
