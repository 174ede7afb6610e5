package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.support.v4.app.Fragment;

/**
 * A fragment that takes the current theme colours each time it resumes.
 */
public abstract class ThemeUpdateableFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        updateTheme();
    }

    /**
     * Applies the theme colours to the fragment's views.
     */
    protected abstract void updateTheme();
}
