package com.pelnenix.bearing.client;

import android.preference.PreferenceManager;

/**
 * App-level feature flags, kept in the default shared preferences as "feature_<key>"; on unless set off.
 */
public class ApplicationSettings {

    public static boolean isFeatureEnabled(String key) {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getBoolean("feature_" + key, true);
    }
}
