package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;

import com.pelnenix.bearing.client.navigation.NavigatorUrl;

public class NavigationHelper {

    public static void navigateToAttendee(String ident, Context context) {
        context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context,
                NavigatorUrl.detailUrlWithTableNameAndOid("attendees", ident)));
    }
}
