// STAND-IN for sign-in: sign-in is an outside service; this only reads the access token it stored ("access_token" in the default preferences).
package com.pelnenix.bearing.client.account;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Reads the access token that sign-in stored. Sign-in itself is an outside service and is not part of this code.
 */
public class AuthenticationHelper {

    public static String getLocalAccessToken() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString("access_token", null);
    }

    public static boolean isAuthenticated() {
        return !TextUtils.isEmpty(getLocalAccessToken());
    }
}
