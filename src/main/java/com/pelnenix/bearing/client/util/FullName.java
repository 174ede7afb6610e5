package com.pelnenix.bearing.client.util;

import android.text.TextUtils;

/**
 * A person's name written in one of the name formats: 202 gives the initials of the first and last
 * names ("Ann Lee" -> "AL"); any other format gives the full name, first middle last.
 */
public class FullName {
    public static final int FORMAT_INITIALS = 202;

    private final String first;
    private final String last;
    private final String middle;
    private final int format;

    public FullName(String first, String last, String middle, int format) {
        this.first = first;
        this.last = last;
        this.middle = middle;
        this.format = format;
    }

    @Override
    public String toString() {
        if (format == FORMAT_INITIALS) {
            return (initial(first) + initial(last)).toUpperCase();
        }
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{first, middle, last}) {
            if (!TextUtils.isEmpty(part)) {
                name.append(name.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return name.toString();
    }

    private static String initial(String part) {
        return TextUtils.isEmpty(part) || part.trim().isEmpty() ? "" : part.trim().substring(0, 1);
    }
}
