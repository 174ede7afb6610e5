package com.pelnenix.bearing.client.model;

import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The signed-in user; its oid is stored by sign-in under "user_oid".
 */
public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public String getOid() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString("user_oid", null);
    }
}
