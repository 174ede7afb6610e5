/*
 * Offers up to two export choices, depending on the active event's flags. It queries the chosen
 * list through the content provider, sorted by start time, and writes each row as a VEVENT into
 * iCalendar text. The text goes out as EXTRA_TEXT of an ACTION_SEND chooser, with the event name
 * as the subject. The lists field maps a clicked position back to a list name, so it must be
 * filled in the same order as the labels.
 */
package com.pelnenix.bearing.client.eventguide.myschedule.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

/**
 * Exports My Schedule (or, where the event allows it, all sessions) as iCalendar text through an ACTION_SEND
 * chooser. The user picks which of the two in a plain list.
 */
public class ExportCalendarDialogFragment extends DialogFragment {
    /**
     * Holds the list names in the order the items are shown. With both flags off it stays empty,
     * and the dialog shows no items.
     */
    private final List<String> lists = new ArrayList<String>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Event event = ActiveEventHelper.getActiveEvent(this);
        List<String> labels = new ArrayList<String>();
        if (event.isMyScheduleExportEnabled()) {
            lists.add("my-schedule");
            labels.add(getString(R.string.export_my_schedule));
        }
        if (event.isExportAllEnabled()) {
            lists.add("activity-tracks");
            labels.add(getString(R.string.export_all_sessions));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.export_title)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        export(lists.get(which));
                    }
                })
                .create();
    }

    private void export(String list) {
        Event event = ActiveEventHelper.getActiveEvent(this);
        // A null projection returns all columns, and ordering by start_datetime puts the VEVENTs
        // in time order.
        Cursor cursor = getActivity().getContentResolver().query(EventContentProvider.buildListUri(event, list).build(),
                null, null, null, "start_datetime");
        // iCalendar lines end in CRLF. The header is written before the rows, so an empty list
        // still yields a calendar with no events.
        StringBuilder ical = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//bearing//schedule//EN\r\n");
        try {
            while (cursor.moveToNext()) {
                // Each property begins with its own CRLF, so the previous property's line is
                // closed before the next one starts.
                ical.append("BEGIN:VEVENT\r\nUID:").append(value(cursor, "oid"));
                time(ical, "DTSTART", event, cursor, "start_datetime");
                time(ical, "DTEND", event, cursor, "end_datetime");
                ical.append("\r\nSUMMARY:").append(value(cursor, "name"))
                        .append("\r\nLOCATION:").append(value(cursor, "location_name"))
                        .append("\r\nEND:VEVENT\r\n");
            }
        } finally {
            // Closed even if reading or appending a row throws.
            cursor.close();
        }
        ical.append("END:VCALENDAR\r\n");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/calendar")
                .putExtra(Intent.EXTRA_SUBJECT, event.getName())
                .putExtra(Intent.EXTRA_TEXT, ical.toString());
        startActivity(Intent.createChooser(send, getString(R.string.export_title)));
    }

    /** A text value escaped as iCalendar wants it. */
    private static String value(Cursor cursor, String column) {
        String text = cursor.getString(cursor.getColumnIndex(column));
        // The backslash is escaped first so the backslashes added for ';', ',' and newline are not
        // doubled again. For example, "a,b;c" becomes "a\,b\;c". A null cell becomes the empty
        // string.
        return text == null ? "" : text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /**
     * Appends the property with the column's "yyyy-MM-dd HH:mm:ss" in iCalendar's local form "yyyyMMdd'T'HHmmss";
     * a row without that time gets no such property.
     */
    private static void time(StringBuilder ical, String property, Event event, Cursor cursor, String column) {
        String time = cursor.getString(cursor.getColumnIndex(column));
        // Dropping '-' and ':' and turning the space into 'T' maps "yyyy-MM-dd HH:mm:ss" to
        // "yyyyMMddTHHmmss". The TZID parameter names the event's zone, so the time is read as
        // local to the event.
        if (time != null) {
            ical.append("\r\n").append(property).append(";TZID=").append(event.getTimeZone()).append(':')
                    .append(time.replace("-", "").replace(":", "").replace(' ', 'T'));
        }
    }
}
