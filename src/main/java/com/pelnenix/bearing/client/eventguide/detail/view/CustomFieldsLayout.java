/*
 * Shows an ordered map of field labels and values as one contact-style section inside this linear
 * layout, and hides the layout when the map is empty. Each call to setCustomFields rebuilds the
 * content: it clears old children, inflates a fresh section container, has ContentFiller add one
 * title and subtitle row per entry, and attaches the section.
 */
package com.pelnenix.bearing.client.eventguide.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnenix.bearing.client.eventguide.detail.util.ContentFiller;

import java.util.LinkedHashMap;

import mobile.appEKxEtzhXgl.R;

public class CustomFieldsLayout extends LinearLayout {

    public CustomFieldsLayout(Context context) {
        super(context);
    }

    public CustomFieldsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFields(LinkedHashMap<String, String> customFields) {

        ContentFiller contentFiller = new ContentFiller(getContext());

        // A null map throws here; an empty map only hides the layout and keeps any rows added by
        // an earlier call.
        if (customFields.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            removeAllViews();
            ViewGroup contactSection = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.element_detail_contact_area_section, this, false);
            // -1 turns off Linkify for the values, and false puts no divider above the first row,
            // so dividers appear only between entries.
            contentFiller.populateKeyValueSection(customFields, contactSection, -1, false);
            addView(contactSection);
        }
    }
}
