/*
 * Adapts a ScheduleSpinnerModel to a spinner. refresh runs a background task that counts the
 * event's days and checks whether the list has rows before the first day or after the last, then
 * stores the result in the model on the main thread. The model's positions then drive the labels,
 * the Calendar items and the selection arguments. Each lookup reads the active event again through
 * the application context, so results follow whichever event is active at that moment.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mobile.appEKxEtzhXgl.R;

/**
 * The day spinner of a schedule list over a {@link ScheduleSpinnerModel}. Its items are the entries' days (Calendar,
 * 00:00 in the event's time zone).
 */
public class ScheduleSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final ScheduleSpinnerModel model;

    public ScheduleSpinnerAdapter(Context context, ScheduleSpinnerModel model) {
        // Keeps the application context rather than the caller's, and refresh uses it on the
        // background thread for its query.
        this.context = context.getApplicationContext();
        this.model = model;
    }

    public ScheduleSpinnerModel getModel() {
        return model;
    }

    /**
     * Works out the entries from the caller's active event and the dates of the list's rows, off the main thread,
     * then runs onDone on the main thread.
     */
    public void refresh(Context caller, final Runnable onDone) {
        // Read on the calling thread before the task starts, so the background work uses only this
        // event.
        final Event event = ActiveEventHelper.getActiveEvent(caller);
        new AsyncTask<Void, Void, int[]>() {
            @Override
            protected int[] doInBackground(Void... params) {
                SimpleDateFormat format = ScheduleSpinnerModel.dayFormat(event);
                // The event's first and last day in the same "yyyy-MM-dd" form that SQLite's
                // date() returns, so plain string comparison orders them.
                String first = format.format(event.getStartCalendar().getTime());
                String last = format.format(event.getEndCalendar().getTime());
                int days = 0;
                // Steps by whole days from the start time, so the last day counts only if the end
                // is at or after the start's time of day. A 09:00 start and a 17:00 end two days
                // later give 3 days, while an 08:00 end gives 2.
                for (Calendar day = event.getStartCalendar(); !day.after(event.getEndCalendar()); day.add(Calendar.DAY_OF_MONTH, 1)) {
                    days++;
                }
                Cursor cursor = context.getContentResolver().query(model.listUri,
                        new String[]{"MIN(date(start_datetime))", "MAX(date(start_datetime))"}, null, null, null);
                try {
                    cursor.moveToFirst();
                    // A minimum earlier than the first event day adds a "before" entry, and a
                    // maximum later than the last day adds an "after" entry.
                    boolean before = !cursor.isNull(0) && cursor.getString(0).compareTo(first) < 0;
                    boolean after = !cursor.isNull(1) && cursor.getString(1).compareTo(last) > 0;
                    // Packed as {before, days, after} with 1 meaning true, and unpacked the same
                    // way in onPostExecute.
                    return new int[]{before ? 1 : 0, days, after ? 1 : 0};
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void onPostExecute(int[] entries) {
                // The model changes only on the main thread. The spinner is told to redraw before
                // the caller's callback runs.
                model.update(entries[0] == 1, entries[1], entries[2] == 1);
                notifyDataSetChanged();
                onDone.run();
            }
        }.execute();
    }

    /**
     * @return the argument of the entry's selection: its day, or for "before" / "after" the event's first / last day
     */
    public String getFormattedTime(int position) {
        Event event = ActiveEventHelper.getActiveEvent(context);
        String identifier = model.identifierForPosition(position, event);
        SimpleDateFormat format = ScheduleSpinnerModel.dayFormat(event);
        // The "<" and ">" selections of these entries compare against the first and last day, so
        // they match the rows outside the event.
        if (ScheduleSpinnerModel.BEFORE.equals(identifier)) {
            return format.format(event.getStartCalendar().getTime());
        }
        if (ScheduleSpinnerModel.AFTER.equals(identifier)) {
            return format.format(event.getEndCalendar().getTime());
        }
        // A day entry's identifier is already the "yyyy-MM-dd" day.
        return identifier;
    }

    /**
     * @return the identifier of the day to open on: today, or the event's first or last day when today is outside it
     */
    public String initDaySpinnerDefaultPosition(Event event, Calendar now) {
        Calendar day = now;
        // A time before the event falls back to its first day and a time after it to its last day.
        // The result is formatted in the event's zone.
        if (now.before(event.getStartCalendar())) {
            day = event.getStartCalendar();
        } else if (now.after(event.getEndCalendar())) {
            day = event.getEndCalendar();
        }
        return ScheduleSpinnerModel.dayFormat(event).format(day.getTime());
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public Calendar getItem(int position) {
        Calendar day = ActiveEventHelper.getActiveEvent(context).getStartCalendar();
        // The "before" entry has offset -1, so its item is the day before the event's start.
        // Entries past the last day give days after it.
        day.add(Calendar.DAY_OF_MONTH, model.dayOffset(position));
        return day;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View label(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses the recycled view when one is given. Both platform spinner layouts are a single
        // TextView.
        TextView label = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        Event event = ActiveEventHelper.getActiveEvent(context);
        String identifier = model.identifierForPosition(position, event);
        if (ScheduleSpinnerModel.BEFORE.equals(identifier)) {
            label.setText(R.string.schedule_day_before);
        } else if (ScheduleSpinnerModel.AFTER.equals(identifier)) {
            label.setText(R.string.schedule_day_after);
        } else {
            // Day labels show the weekday, month and day in the device locale. They are formatted
            // in the event's zone so they fall on the same day as the identifier.
            SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
            format.setTimeZone(event.timeZone());
            label.setText(format.format(getItem(position).getTime()));
        }
        return label;
    }
}
