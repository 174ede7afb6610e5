package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.client.view.SimpleSectionedRecyclerViewAdapter;

/**
 * Reads the states of a schedule list's sections.
 */
final class LoaderStates {

    /**
     * @return whether the sections must be built again for the cursor: none were built yet, or building was given up
     */
    static boolean needsReload(int sectionState) {
        return sectionState != SimpleSectionedRecyclerViewAdapter.STATE_LOADED;
    }
}
