package com.pelnenix.bearing.client.navigation;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import android.database.DatabaseUtils;

/**
 * Rules for who may reach which content of the selected event.
 */
public class NavigationAccessController {

    public enum AuthenticationAction {
        PROCEED_TO_CONTENT,
        REDIRECT_TO_LOGIN
    }

    /**
     * Whether the signed-in user is an attendee of the selected event: an attendee row whose messaging id is the user.
     */
    public static boolean isUserOnAttendeeList() {
        String userOid = User.getInstance().getOid();
        String eventOid = Event.getSelectedEventOid();
        if (userOid == null || eventOid == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "attendees",
                "event_oid = ? AND (json LIKE ?)", new String[]{eventOid, "%\"messaging_id\":\"" + userOid + "\"%"}) > 0;
    }

    public static boolean isEventInviteOnly() {
        Event event = Event.getSelectedEvent();
        return event != null && event.getJSON().optBoolean("invite_only");
    }
}
