/*
 * Binds each cursor row of a schedule list into a list_item_schedule view: the title, a subtitle
 * joining the time range, place and track, and the bookmark toggle. Stored start and end texts are
 * parsed in the event's time zone and formatted with the caller's time format. A Model decides
 * which rows count as sessions. Only those rows get the toggle, the click that opens the session
 * and the long click that opens the add screen. Toggle changes go to the OnToggleListener, which
 * can undo them.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.schedule.BaseScheduleFragment;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.view.CursorRecyclerAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobile.appEKxEtzhXgl.R;

/**
 * Rows of a schedule list (see EventContentProvider's lists): name, times in the event's time zone, place and
 * track, and the add-to-schedule toggle. A click opens the session, a long click the add screen filled in from it.
 */
public class ScheduleRecyclerAdapter extends CursorRecyclerAdapter {
    /**
     * Parses the stored "yyyy-MM-dd HH:mm:ss" texts. The constructor sets it to the event's zone,
     * so parsed times are local to the event.
     */
    private final SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final TimeZone eventTimeZone;
    private final DateFormat timeFormat;
    private final Model model;
    private ChangesTracker.OnToggleListener toggleListener;
    private BaseScheduleFragment.ScheduleListClickListener clickListener;
    /**
     * Stays false until enableScheduleAdd(true) is called, so toggles are hidden by default.
     */
    private boolean scheduleAddEnabled;

    /**
     * What differs between the lists: which rows are the user's sessions to toggle.
     */
    public interface Model {
        boolean isSession(Cursor row);
    }

    /** The sessions list: every row is a session. */
    public static class ScheduleAdapterModel implements Model {
        @Override
        public boolean isSession(Cursor row) {
            return true;
        }
    }

    /** My Schedule: bookmarked sessions and the user's own items, which have no toggle. */
    public static class MyScheduleAdapterModel implements Model {
        @Override
        public boolean isSession(Cursor row) {
            // Own items have a non-zero own_item column, so only rows with 0 count as sessions.
            return row.getInt(row.getColumnIndex("own_item")) == 0;
        }
    }

    public ScheduleRecyclerAdapter(Cursor cursor, TimeZone eventTimeZone, DateFormat timeFormat, Model model) {
        super(cursor);
        this.eventTimeZone = eventTimeZone;
        this.timeFormat = timeFormat;
        this.model = model;
        dbFormat.setTimeZone(eventTimeZone);
    }

    public void setOnToggleListener(ChangesTracker.OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setShowAddEventScreenListener(BaseScheduleFragment.ScheduleListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void enableScheduleAdd(boolean enabled) {
        scheduleAddEnabled = enabled;
        // Rebinds every row so the toggle visibility follows the new setting.
        notifyDataSetChanged();
    }

    /**
     * @return the time of a "yyyy-MM-dd HH:mm:ss" value in the event's time zone, or null when it does not parse
     */
    public Calendar parseDate(String dateText) {
        if (dateText == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance(eventTimeZone);
            // Text that does not match the pattern throws ParseException and yields null, so the
            // row simply shows no time.
            calendar.setTime(dbFormat.parse(dateText));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The section title of a time during the event: its time of day.
     */
    public String formatDate(Calendar calendar) {
        return timeFormat.format(calendar.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schedule, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor row) {
        final String oid = row.getString(row.getColumnIndex("oid"));
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.list_item_title)).setText(row.getString(row.getColumnIndex("name")));
        List<String> details = new ArrayList<String>();
        Calendar start = parseDate(row.getString(row.getColumnIndex("start_datetime")));
        Calendar end = parseDate(row.getString(row.getColumnIndex("end_datetime")));
        if (start != null) {
            // Only the start is needed to show a time. Without a parsable end the start is shown
            // alone; otherwise the row shows a range such as "9:00 – 10:00".
            details.add(formatDate(start) + (end == null ? "" : " – " + formatDate(end)));
        }
        for (String column : new String[]{"location_name", "track"}) {
            String value = row.getString(row.getColumnIndex(column));
            // Empty or null place and track are left out, so the " · " join has no empty parts.
            if (!TextUtils.isEmpty(value)) {
                details.add(value);
            }
        }
        ((TextView) view.findViewById(R.id.list_item_subtitle)).setText(TextUtils.join(" · ", details));
        final boolean session = model.isSession(row);
        final CompoundButton toggle = (CompoundButton) view.findViewById(R.id.schedule_item_toggle);
        // The listener is removed before setChecked because a recycled view still carries the
        // previous row's listener, and setting the state would fire it for the wrong session.
        toggle.setOnCheckedChangeListener(null);
        // A row is shown as checked when its bookmark_oid column is not NULL.
        toggle.setChecked(!row.isNull(row.getColumnIndex("bookmark_oid")));
        toggle.setVisibility(scheduleAddEnabled && session ? View.VISIBLE : View.GONE);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // A false return undoes the switch. The listener is detached while restoring so
                // the restore does not call onChange again. With no listener set, the switch
                // stands.
                if (toggleListener != null && !toggleListener.onChange(checked, oid)) {
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(!checked);
                    button.setOnCheckedChangeListener(this);
                }
            }
        });
        // Non-session rows get null listeners, so a recycled view does not keep a session's click
        // handlers.
        view.setOnClickListener(!session ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.launchSessionDetail(NavigatorUrl.detailUrlWithTableNameAndOid("activities", oid), oid);
                }
            }
        });
        view.setOnLongClickListener(!session ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.showAddEventScreen(oid);
                }
                // The long click is consumed only when a listener handled it.
                return clickListener != null;
            }
        });
    }
}
