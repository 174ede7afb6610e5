package com.pelnenix.util;

import android.content.Context;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Resolves the strings of one entity: the label for key "email" of entity "attendee" is the string
 * resource "attendee_email", else the key itself.
 */
public class LocalizationResIdHelper {
    private final String entityName;

    public LocalizationResIdHelper(String entityName) {
        this.entityName = entityName;
    }

    public int getResId(String key) {
        Context context = ApplicationDelegate.getContext();
        return context.getResources().getIdentifier(entityName + "_" + key, "string", context.getPackageName());
    }

    public String getString(String key) {
        int resId = getResId(key);
        return resId == 0 ? key : ApplicationDelegate.getContext().getString(resId);
    }
}
