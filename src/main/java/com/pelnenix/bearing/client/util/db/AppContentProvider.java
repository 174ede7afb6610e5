/*
 * Serves the events table through a content provider. Each URI is routed to its table, and an oid
 * path segment becomes an "oid = ?" condition joined with the caller's selection. Queries register
 * their URI for change notices, and each insert, update and delete notifies the URI it was given.
 * getFilterDisplayName reads the activities table directly, not through a URI.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's events: content://mobile.appEKxEtzhXgl.app/events[/&lt;oid&gt;]. Writes notify the URI they were
 * made on, so a screen that observes its event sees the change.
 */
public class AppContentProvider extends ContentProvider {
    public static final String AUTHORITY = "mobile.appEKxEtzhXgl.app";

    /**
     * Builds the item URI events/<oid> that the other methods parse; event must not be null.
     */
    public static Uri getEventUri(Event event) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("events").appendPath(event.getOid()).build();
    }

    /**
     * @return the value of a session column that a filter names, or null when no session of the database has it
     */
    public static String getFilterDisplayName(Context context, String column, String itemOid) {
        // The column name goes into the SQL text, so only word characters are allowed; a null oid
        // returns null without a query.
        if (itemOid == null || !column.matches("\\w+")) {
            return null;
        }
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .query("activities", new String[]{column}, column + " = ?", new String[]{itemOid}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query(table(uri), projection,
                where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // Lets observers of this URI hear when a write notifies it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Two or more path segments, as in events/<oid>, name one item; events alone names the
        // list.
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + AUTHORITY + ".events";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = DatabaseHelper.getInstance().getWritableDatabase()
                .insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = DatabaseHelper.getInstance().getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = DatabaseHelper.getInstance().getWritableDatabase()
                .update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String table(Uri uri) {
        // Only the events path is served; any other first segment throws.
        if (!"events".equals(uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("No table at " + uri);
        }
        return "events";
    }

    private static String where(Uri uri, String selection) {
        // Example: events/abc with the selection "json IS NOT NULL" gives "oid = ? AND (json IS
        // NOT NULL)", and args() puts "abc" first.
        String byOid = uri.getPathSegments().size() > 1 ? "oid = ?" : null;
        if (TextUtils.isEmpty(selection)) {
            return byOid;
        }
        return byOid == null ? selection : byOid + " AND (" + selection + ")";
    }

    /**
     * Builds the arguments in the order where() places its placeholders: the oid first, then the
     * caller's arguments.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (uri.getPathSegments().size() > 1) {
            args.add(uri.getPathSegments().get(1));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }
}
