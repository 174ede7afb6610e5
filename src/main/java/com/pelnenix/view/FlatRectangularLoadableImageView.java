package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A loadable image in a flat 4:3 rectangle: its height follows its width.
 */
public class FlatRectangularLoadableImageView extends LoadableImageView {

    public FlatRectangularLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 3 / 4);
    }
}
