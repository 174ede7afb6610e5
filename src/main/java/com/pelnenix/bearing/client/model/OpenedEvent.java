package com.pelnenix.bearing.client.model;

import org.json.JSONObject;

/**
 * The event that is open in the guide: the selected event.
 */
public class OpenedEvent {
    private final Event event;

    public OpenedEvent() {
        event = Event.getSelectedEvent();
    }

    public String getOid() {
        return event == null ? null : event.getOid();
    }

    public JSONObject getJSON() {
        return event == null ? new JSONObject() : event.getJSON();
    }

    public boolean isFeatureEnabled(Event.Feature feature) {
        return event != null && event.isFeatureEnabled(feature);
    }
}
