package com.pelnenix.bearing.client.util.resource.handler;

import android.content.Context;

/**
 * Makes the bitmap handlers of a screen, with the image to show while one loads.
 */
public class BitmapHandlerFactory {
    private final Context context;
    private int defaultLoadable;
    private ListBitmapHandler listBitmapHandler;

    public BitmapHandlerFactory(Context context) {
        this.context = context;
    }

    public void setDefaultLoadable(int drawableRes) {
        defaultLoadable = drawableRes;
    }

    public ListBitmapHandler getListBitmapHandler() {
        if (listBitmapHandler == null) {
            listBitmapHandler = new ListBitmapHandler(context);
        }
        return listBitmapHandler;
    }
}
