package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.model.Event;

/**
 * Finds the event that a screen works on.
 */
public class ActiveEventHelper {

    /**
     * Implemented by activities that supply their own event instead of the selected one.
     */
    public interface IActiveEventContext {
        Event getActiveEvent();
    }

    public static Event getActiveEvent(Context context) {
        if (context instanceof IActiveEventContext) {
            return ((IActiveEventContext) context).getActiveEvent();
        }
        return Event.getSelectedEvent();
    }

    public static Event getActiveEvent(Fragment fragment) {
        return getActiveEvent(fragment.getActivity());
    }
}
