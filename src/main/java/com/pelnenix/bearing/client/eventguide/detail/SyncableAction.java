package com.pelnenix.bearing.client.eventguide.detail;

/**
 * Actions that need a signed-in user before they proceed.
 */
public enum SyncableAction {
    NOTE,
    SEND_MESSAGE,
    SHARE_CONTACT,
    APPOINTMENT,
    ACTIVITY_FEED
}
