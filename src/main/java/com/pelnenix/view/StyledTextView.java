package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.pelnenix.view.util.StyleConstants;

import mobile.appEKxEtzhXgl.R;

/**
 * A text view with theme values: the colour resources named by its attributes (app:styleBackground, the
 * navigation bar colour when not set), by {@link StyleConstants} key.
 */
public class StyledTextView extends TextView {
    protected final SparseIntArray styleValues = new SparseIntArray();
    private final int backgroundRes;

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);
        backgroundRes = values.getResourceId(R.styleable.StyledTextView_styleBackground, R.color.nav_bar_background);
        values.recycle();
        styleValues.put(StyleConstants.BACKGROUND, backgroundRes);
    }

    /**
     * Takes the theme values again.
     */
    public void refreshThemeValues() {
        styleValues.put(StyleConstants.BACKGROUND, backgroundRes);
    }
}
