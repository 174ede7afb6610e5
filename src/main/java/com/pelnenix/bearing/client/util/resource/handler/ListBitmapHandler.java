package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Image loading for a list: paused while the list scrolls, so that rows do not stutter.
 */
public class ListBitmapHandler {
    private final Context context;
    private boolean paused;

    ListBitmapHandler(Context context) {
        this.context = context;
    }

    public void setPaused(boolean paused) {
        if (paused != this.paused) {
            this.paused = paused;
            if (paused) {
                Glide.with(context).pauseRequests();
            } else {
                Glide.with(context).resumeRequests();
            }
        }
    }
}
