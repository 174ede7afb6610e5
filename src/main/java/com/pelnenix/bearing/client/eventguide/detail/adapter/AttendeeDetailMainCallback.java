package com.pelnenix.bearing.client.eventguide.detail.adapter;

/**
 * Clicks on the buttons of an attendee's main section.
 */
public interface AttendeeDetailMainCallback {
    /**
     * @param buttonType 0 note, 1 message, 2 share contact, 3 appointment
     */
    void bottomButtonClicked(int buttonType);
}
