/*
 * Reads and writes boolean flags in a private SharedPreferences file named after the event oid, so
 * each event keeps its own set of flags, and a flag never set reads as false.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * One-time flags of the user, kept per event in the event's preference file ("<eventOid>_preferences").
 */
public class PreferencesHelper {
    public static final String HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE = "has_shown_attendee_not_yet_active";

    public static boolean getBooleanUserOneTimePreferenceForEvent(String eventOid, String key) {
        return preferences(eventOid).getBoolean(key, false);
    }

    public static void setBooleanUserOneTimePreferenceForEvent(String eventOid, String key, boolean value) {
        // apply writes to disk in the background, but a following get sees the new value at once.
        preferences(eventOid).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences(String eventOid) {
        return ApplicationDelegate.getContext().getSharedPreferences(eventOid + "_preferences", Context.MODE_PRIVATE);
    }
}
