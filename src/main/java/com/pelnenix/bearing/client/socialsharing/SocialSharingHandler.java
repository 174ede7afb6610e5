package com.pelnenix.bearing.client.socialsharing;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

/**
 * Whether the user may post to the activity feed (feature "activity_feed_sharing", and not blocked by the
 * hub), and the nx:// URL of a shared entity.
 */
public class SocialSharingHandler {
    private static final String USER_BLOCKED = "activity_feed_user_blocked";

    public static boolean isSharingDisabled() {
        return !ApplicationSettings.isFeatureEnabled("activity_feed_sharing");
    }

    public static boolean isSharingDisabledOrUserBlocked() {
        return isSharingDisabled() || PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getBoolean(USER_BLOCKED, false);
    }

    /**
     * Keeps what the hub last said about the user being blocked from posting.
     */
    public static void setUserBlocked(boolean blocked) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putBoolean(USER_BLOCKED, blocked).apply();
    }

    /**
     * @return the entity's nx:// URL, null without a table or oid
     */
    public static String getNxUrlForContext(String pluralTableName, String oid) {
        if (TextUtils.isEmpty(pluralTableName) || TextUtils.isEmpty(oid)) {
            return null;
        }
        return NavigatorUrl.detailUrlWithTableNameAndOid(pluralTableName, oid);
    }
}
