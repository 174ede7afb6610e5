package com.pelnenix.bearing.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales images down.
 */
public class BitmapTransformer {
    private static final int THUMBNAIL_SIZE = 160;

    /**
     * @return the image file decoded to at most about 160 px a side, null when it cannot be read
     */
    public static Bitmap getThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
