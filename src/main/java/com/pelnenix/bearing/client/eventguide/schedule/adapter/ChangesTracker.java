package com.pelnenix.bearing.client.eventguide.schedule.adapter;

/**
 * Callbacks for changes that the user makes in a schedule list.
 */
public interface ChangesTracker {

    interface OnToggleListener {
        /**
         * The user switched the add-to-schedule toggle of a session.
         * @return false to undo the switch (nothing was changed)
         */
        boolean onChange(boolean checked, String oid);
    }
}
