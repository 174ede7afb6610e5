package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The themed list of the guide's list screens (the screen sets its divider).
 */
public class StyledListView extends ListView {

    public StyledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
