/*
 * Adds or removes a session's bookmark in the active event's my-schedule list through the content
 * resolver, then raises the shared My Schedule update flag so a schedule screen reloads. The
 * singleton holds no state, and each call looks up the active event again.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

/**
 * The user's schedule of the active event: bookmarks sessions through the event's my-schedule list. Blocking; call
 * it off the main thread.
 */
public class CCSchedule {
    private static final CCSchedule INSTANCE = new CCSchedule();

    public static CCSchedule getInstance() {
        return INSTANCE;
    }

    public void setEventBookmark(Context context, String sessionOid, boolean bookmarked) {
        Uri uri = EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(context), "my-schedule").build();
        if (bookmarked) {
            ContentValues values = new ContentValues();
            // The row oid is built from the session oid, so session "s1" gets "bookmark_s1".
            // Removal matches on activity_oid instead.
            values.put("oid", "bookmark_" + sessionOid);
            values.put("activity_oid", sessionOid);
            context.getContentResolver().insert(uri, values);
        } else {
            context.getContentResolver().delete(uri, "activity_oid = ?", new String[]{sessionOid});
        }
        // Set after either branch, even when the insert or delete changed no row.
        MyScheduleUpdateStatus.getInstance().setUpdated(true);
    }
}
