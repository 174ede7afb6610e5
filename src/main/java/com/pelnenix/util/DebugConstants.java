package com.pelnenix.util;

/**
 * Switches for debug logging per area.
 */
public class DebugConstants {
    public static final boolean DEBUG_EVENT_DIRECTORY = false;
    public static final boolean DEBUG_SCHEDULE = false;
    public static final boolean DEBUG_SMART_CONTENT = false;
}
