// STAND-IN for the analytics service: tracked page views only go to the log (CCLogger); nothing is sent anywhere.
package com.pelnenix.bearing.analytics;

import android.os.Bundle;

import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * Stand-in for the analytics service: records each tracked action in the log through CCLogger.
 */
public class AnalyticsEngine {
    private static final String TAG = AnalyticsEngine.class.getSimpleName();

    public static void pageViewed(TrackedActionType action, TrackedParameterType viewType, String entity,
                                  Bundle args, TrackedParameterMap parameters) {
        CCLogger.log(TAG, "pageViewed", String.format("%s %s entity=%s args=%s parameters=%s",
                action, viewType, entity, args, parameters));
    }
}
