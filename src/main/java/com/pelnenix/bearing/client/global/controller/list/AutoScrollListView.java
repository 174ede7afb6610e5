package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnenix.view.StyledListView;

/**
 * A list that can bring a row to the top of the screen, smoothly or at once.
 */
public class AutoScrollListView extends StyledListView {
    private static final int SCROLL_DURATION = 300;

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void requestPositionToScreen(final int position, boolean smooth) {
        if (smooth) {
            smoothScrollToPositionFromTop(position, 0, SCROLL_DURATION);
            // Land exactly on the row when the smooth scroll ends (it may stop short on long lists).
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelection(position);
                }
            }, SCROLL_DURATION);
        } else {
            setSelection(position);
        }
    }
}
