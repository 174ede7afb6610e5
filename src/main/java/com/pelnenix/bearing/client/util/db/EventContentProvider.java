/*
 * Serves an event's schedule lists as read-only joins built in SQL, and takes My Schedule edits as
 * inserts and deletes on the bookmarks and own-items tables. query wraps the list's row source in
 * an outer SELECT that applies the caller's projection, selection and order. Its first arguments
 * are the event oid, once for each "?" in the row source. Writes are accepted only on my-schedule
 * URIs, and each one then notifies both lists of the event, so a screen showing either list is
 * told to reload.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The event's lists: content://mobile.appEKxEtzhXgl.events/events/&lt;eventOid&gt;/lists/&lt;listName&gt;[/&lt;day&gt;].
 * "activity-tracks" is the sessions with their bookmark (bookmark_oid), "my-schedule" the bookmarked sessions and
 * the user's own items (own_item 1). The day segment only names a day's list; the caller's selection picks the
 * rows. Inserting into my-schedule adds a bookmark (values with activity_oid) or an own item; deleting removes
 * bookmarks. Every write notifies the event's list URIs.
 */
public class EventContentProvider extends ContentProvider {
    public static final String AUTHORITY = "mobile.appEKxEtzhXgl.events";

    /**
     * %s is the join kind. "LEFT" keeps sessions without a bookmark, with bookmark_oid null; an
     * empty string gives an inner join that keeps only bookmarked sessions. The one "?" is the
     * event oid.
     */
    private static final String SESSIONS = "SELECT a.oid AS oid, a.name AS name, a.start_datetime AS start_datetime,"
            + " a.end_datetime AS end_datetime, a.location_name AS location_name, a.track AS track,"
            + " b.oid AS bookmark_oid, 0 AS own_item FROM activities a %s JOIN bookmarks b"
            + " ON b.activity_oid = a.oid AND b.event_oid = a.event_oid WHERE a.event_oid = ?";
    /**
     * The column order matches SESSIONS because UNION ALL pairs columns by position. Own items
     * have no track and no bookmark, and carry own_item 1.
     */
    private static final String OWN_ITEMS = " UNION ALL SELECT oid, name, start_datetime, end_datetime, location_name,"
            + " NULL, NULL, 1 FROM user_schedule_items WHERE event_oid = ?";

    public static Uri.Builder buildListUri(Event event, String listName) {
        // With no event, the URI names the event "none".
        return buildListUri(event == null ? "none" : event.getOid(), listName);
    }

    private static Uri.Builder buildListUri(String eventOid, String listName) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("events").appendPath(eventOid).appendPath("lists").appendPath(listName);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Segment 1 of events/<eventOid>/lists/<list>; a day segment after the list name is not
        // read here.
        String eventOid = uri.getPathSegments().get(1);
        String list = listName(uri);
        List<String> args = new ArrayList<String>();
        args.add(eventOid);
        String rows;
        if ("activity-tracks".equals(list)) {
            rows = String.format(SESSIONS, "LEFT");
        } else if ("my-schedule".equals(list)) {
            rows = String.format(SESSIONS, "") + OWN_ITEMS;
            // The union holds two "?" for the event oid, so the oid is added twice before the
            // caller's arguments.
            args.add(eventOid);
        } else {
            throw new IllegalArgumentException("No list at " + uri);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // Example: projection {"name"} with the selection "start_datetime >= ?" on activity-tracks
        // runs SELECT name FROM (sessions … WHERE a.event_oid = ?) WHERE start_datetime >= ? with
        // the args [eventOid, the caller's value].
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM (" + rows + ")"
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + listName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String eventOid = checkMySchedule(uri);
        // A copy, so the caller's values are left unchanged.
        ContentValues row = new ContentValues(values);
        row.put("event_oid", eventOid);
        // Without an oid, a random UUID gives each row a distinct value for the unique oid column.
        if (!row.containsKey("oid")) {
            row.put("oid", UUID.randomUUID().toString());
        }
        // The JSON is built from every value, event_oid and oid included, with each value stored
        // as a string.
        if (!row.containsKey("json")) {
            JSONObject json = new JSONObject();
            for (String key : row.keySet()) {
                try {
                    json.put(key, row.getAsString(key));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            row.put("json", json.toString());
        }
        // An activity_oid marks a bookmark; any other row is the user's own schedule item.
        String table = row.containsKey("activity_oid") ? "bookmarks" : "user_schedule_items";
        long id = DatabaseHelper.getInstance().getWritableDatabase()
                .insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyLists(eventOid);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String eventOid = checkMySchedule(uri);
        List<String> args = new ArrayList<String>();
        args.add(eventOid);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // Only bookmarks are deleted, and only this event's. The event oid condition always comes
        // first, so the caller's arguments follow it.
        int count = DatabaseHelper.getInstance().getWritableDatabase().delete("bookmarks",
                "event_oid = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
                args.toArray(new String[args.size()]));
        notifyLists(eventOid);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The lists change by insert and delete: " + uri);
    }

    private static String listName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Null when the URI stops before the list name; query then finds no list and throws.
        return segments.size() > 3 ? segments.get(3) : null;
    }

    private static String checkMySchedule(Uri uri) {
        if (!"my-schedule".equals(listName(uri))) {
            throw new IllegalArgumentException("Only my-schedule takes writes: " + uri);
        }
        // The event oid, for the write and its notices.
        return uri.getPathSegments().get(1);
    }

    private void notifyLists(String eventOid) {
        // Both lists are notified, since a bookmark appears in each.
        getContext().getContentResolver().notifyChange(buildListUri(eventOid, "activity-tracks").build(), null);
        getContext().getContentResolver().notifyChange(buildListUri(eventOid, "my-schedule").build(), null);
    }
}
