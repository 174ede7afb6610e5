/*
 * An enum-keyed map from tracked parameter types to their string values.
 */
package com.pelnenix.util.analytics;

import java.util.EnumMap;

public class TrackedParameterMap extends EnumMap<TrackedParameterType, String> {

    public TrackedParameterMap() {
        super(TrackedParameterType.class);
    }
}
