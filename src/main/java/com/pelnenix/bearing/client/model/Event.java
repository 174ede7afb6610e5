/*
 * Wraps an event's stored JSON and turns its date-only fields into calendars in the event's own
 * time zone. The selected event is found by reading an oid from the default shared preferences and
 * loading the matching row of the events table. The other getters read flags and a features array
 * straight from the JSON.
 */
package com.pelnenix.bearing.client.model;

import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event of the guide. Its dates ("start_date", "end_date", yyyy-MM-dd) are days in the event's time zone.
 */
public class Event extends SyncObject {
    public static final Creator<Event> CREATOR = new JSONCreator<Event>(Event.class);

    public enum Feature {
        MESSAGING,
        ATTENDEE_APPOINTMENTS
    }

    public Event(JSONObject json) {
        super(json);
    }

    @Override
    public String getTableName() {
        return "events";
    }

    /**
     * The oid that the user selected, kept in the default shared preferences.
     */
    public static String getSelectedEventOid() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString("selected_event_oid", null);
    }

    public static Event getSelectedEvent() {
        String oid = getSelectedEventOid();
        // Null both when no event was selected and when the selected oid has no stored row.
        return oid == null ? null : findFirstByOid(Event.class, oid);
    }

    public String getName() {
        return json.optString("name");
    }

    public String getTimeZone() {
        // Falls back to the device zone only when time_zone is missing. An unknown id is turned
        // into GMT by TimeZone.getTimeZone.
        return json.optString("time_zone", TimeZone.getDefault().getID());
    }

    public TimeZone timeZone() {
        return TimeZone.getTimeZone(getTimeZone());
    }

    public Calendar getStartCalendar() {
        return dayCalendar("start_date", 0, 0, 0);
    }

    public Calendar getEndCalendar() {
        // Ends at 23:59:59 of the last day, so an event counts as over only once its last day has
        // passed in its own zone.
        return dayCalendar("end_date", 23, 59, 59);
    }

    public Date getEndDate() {
        return getEndCalendar().getTime();
    }

    public boolean hasEnded() {
        return getEndCalendar().before(Calendar.getInstance());
    }

    public boolean isSessionSchedulingEnabled() {
        return json.optBoolean("session_scheduling_enabled");
    }

    public boolean isMyScheduleExportEnabled() {
        return json.optBoolean("my_schedule_export_enabled");
    }

    public boolean isExportAllEnabled() {
        return json.optBoolean("export_all_enabled");
    }

    public boolean isFeatureEnabled(Feature feature) {
        JSONArray features = json.optJSONArray("features");
        // Matching is exact and case-sensitive against the enum name, e.g. "MESSAGING". A missing
        // array means no feature is enabled.
        for (int i = 0; features != null && i < features.length(); i++) {
            if (feature.name().equals(features.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private Calendar dayCalendar(String key, int hour, int minute, int second) {
        // The parser and the calendar both use the event zone, so a date means midnight of that
        // day in that zone. For example, an event in America/New_York seen on a device set to
        // Europe/Berlin still starts at New York midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(timeZone());
        Calendar calendar = Calendar.getInstance(timeZone());
        try {
            // A missing key reads as "", which fails to parse and surfaces as
            // IllegalStateException, so every event needs both dates.
            calendar.setTime(format.parse(json.optString(key)));
        } catch (ParseException e) {
            throw new IllegalStateException("event " + getOid() + " has no " + key, e);
        }
        // The parsed time is midnight with zero milliseconds, so only these three fields change.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }
}
