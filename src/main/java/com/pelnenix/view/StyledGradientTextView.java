/*
 * Gives a text view a two-stop background gradient, from the theme's background color at the top
 * to white at the bottom. The gradient is built in the constructor and rebuilt in
 * refreshThemeValues, except in the layout editor preview.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.pelnenix.view.util.StyleConstants;

import mobile.appEKxEtzhXgl.R;

public class StyledGradientTextView extends StyledTextView {
    /**
     * Starts empty and is replaced with a new two-entry array each time the gradient is built.
     */
    private int[] colors = new int[0];
    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

    public StyledGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the default background is kept and no color resources are
        // looked up.
        if (!isInEditMode()) {
            colors = new int[] {
                    getContext().getResources().getColor(styleValues.get(StyleConstants.BACKGROUND)),
                    getContext().getResources().getColor(R.color.cc_white)};
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            setBackground(gradientDrawable);
        }
    }

    @Override
    public void refreshThemeValues() {
        // The parent refresh runs first, so the background color below is read after it has
        // finished.
        super.refreshThemeValues();
        if (!isInEditMode()) {
            colors = new int[] {
                    getContext().getResources().getColor(styleValues.get(StyleConstants.BACKGROUND)),
                    getContext().getResources().getColor(R.color.cc_white)};
            // A new drawable is made from the fresh colors rather than modifying the one already
            // set.
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            setBackground(gradientDrawable);
        }
    }
}
