/*
 * Stores contact shares in the local "contacts" table and sends each new share to the hub. The two
 * queries count matching rows through the shared count helper. shareContact builds one JSON body,
 * writes it and its columns as a row, and only then makes the hub request with the same body.
 */
package com.pelnenix.bearing.client.contactsharing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's contact shares, kept in table "contacts" (status "confirmed" or "pending") and sent to the hub.
 */
public class ContactSharingHandler {
    /**
     * Status strings stored both in the JSON body and in the status column; the queries compare
     * against these exact values.
     */
    static final String CONFIRMED = "confirmed";
    static final String PENDING = "pending";

    /**
     * True when any row for this oid is confirmed, whatever table it names; a share that is only
     * pending gives false.
     */
    public boolean isAConfirmedContact(String contactId) {
        return count("contactable_oid = ? AND status = ?", contactId, CONFIRMED) > 0;
    }

    /**
     * True for a share of either status, matched on table name and oid together.
     */
    public boolean isAContact(String tableName, String id) {
        return count("contactable_table_name = ? AND contactable_oid = ?", tableName, id) > 0;
    }

    /**
     * Records the share of the user's contact with this entity and posts it to the hub. Sharing with a public
     * attendee is confirmed at once; anyone else has to accept it first.
     */
    public void shareContact(String tableName, String oid) {
        // Only the "attendees" table is looked up; for any other table, or an oid with no local
        // attendee, attendee stays null and the share is pending.
        Attendee attendee = "attendees".equals(tableName) ? SyncObject.findFirstByOid(Attendee.class, oid) : null;
        JSONObject share = new JSONObject();
        try {
            share.put("contactable_table_name", tableName);
            share.put("contactable_oid", oid);
            // Example: a public attendee gives "confirmed"; a private attendee or a non-attendee
            // entity gives "pending".
            share.put("status", attendee != null && attendee.isPublic() ? CONFIRMED : PENDING);
        } catch (JSONException e) {
            // The keys are literals and the values are strings, so put is not expected to fail;
            // any failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        // The row key joins table and oid, e.g. "attendees/42".
        values.put("oid", tableName + "/" + oid);
        values.put("json", share.toString());
        values.put("contactable_table_name", tableName);
        values.put("contactable_oid", oid);
        // Read back from the JSON so the column matches the status in the body sent to the hub.
        values.put("status", share.optString("status"));
        // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of failing
        // the insert.
        DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The share is posted under the selected event's oid, with the stored access token as a
        // query parameter.
        CompassUriBuilder url = new CompassUriBuilder(CompassUriBuilder.UrlType.CONTACT_SHARES)
                .appendPath(String.valueOf(Event.getSelectedEventOid()))
                .appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        new CompassHubHandler().doCreate(url.toString(), share, new HttpClientResultCallback() {
        });
    }

    /**
     * queryNumEntries counts the rows matching the selection, binding args to the ? placeholders
     * in order.
     */
    private long count(String selection, String... args) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "contacts", selection, args);
    }
}
