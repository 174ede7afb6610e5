package com.pelnenix.bearing.client.navigation;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;

/**
 * Rules for who may reach which content of the selected event.
 */
public class NavigationAccessController {

    public enum AuthenticationAction {
        PROCEED_TO_CONTENT,
        REDIRECT_TO_LOGIN
    }

    /**
     * Whether the signed-in user is an attendee of the selected event: an attendee whose messaging id is the user.
     */
    public static boolean isUserOnAttendeeList() {
        String userOid = User.getInstance().getOid();
        if (userOid != null) {
            for (Attendee attendee : SyncObject.find(Attendee.class, "event_oid = ?", new String[]{String.valueOf(Event.getSelectedEventOid())}, null)) {
                if (userOid.equals(attendee.getMessagingId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEventInviteOnly() {
        Event event = Event.getSelectedEvent();
        return event != null && event.getJSON().optBoolean("invite_only");
    }
}
