package com.pelnenix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose loaded images can be held back while paused (e.g. while its list scrolls); the last
 * one held is shown when it is resumed.
 */
public class LoadableImageView extends ImageView {
    private boolean paused;
    private boolean pending;
    private Drawable pendingDrawable;

    public LoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && pending) {
            pending = false;
            super.setImageDrawable(pendingDrawable);
            pendingDrawable = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (paused) {
            pending = true;
            pendingDrawable = drawable;
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
