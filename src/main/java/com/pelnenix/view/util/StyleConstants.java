package com.pelnenix.view.util;

/**
 * Keys of a styled view's theme values.
 */
public class StyleConstants {
    /**
     * The background colour resource.
     */
    public static final int BACKGROUND = 0;
}
