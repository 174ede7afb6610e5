/*
 * Creates an action bar text button in code: 14 sp centred text, 12 dp side padding, and a
 * background whose colour follows the pressed state.
 */
package com.pelnenix.bearing.client.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Builds text buttons for the action bar.
 */
public class ActionBarMenuItemStyler {

    /**
     * @return a clickable text view in the text colour, on the background colour resource, that shows the pressed
     * colour resource while pressed
     */
    public static TextView getStyledTextActionView(Activity activity, int textColor, int pressedColorRes, int bgColorRes,
                                                   View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        // 12 dp in pixels for this screen: at density 2.0 it is 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        button.setPadding(padding, 0, padding, 0);
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes first, since a StateListDrawable uses the first state set that
        // matches; the empty set matches any state and so must come last.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(activity, pressedColorRes)));
        background.addState(new int[0], new ColorDrawable(ContextCompat.getColor(activity, bgColorRes)));
        button.setBackground(background);
        // Clickable so that it takes touches and shows the pressed colour.
        button.setClickable(true);
        button.setOnClickListener(listener);
        return button;
    }
}
