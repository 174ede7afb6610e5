package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The themed linear layout that roots the guide's cards.
 */
public class StyledLinearLayout extends LinearLayout {

    public StyledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
