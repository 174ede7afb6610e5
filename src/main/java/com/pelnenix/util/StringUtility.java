/*
 * Tests whether a string is null or has no characters, so whitespace counts as content.
 */
package com.pelnenix.util;

public class StringUtility {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
