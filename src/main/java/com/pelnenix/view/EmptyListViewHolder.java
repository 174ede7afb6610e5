/*
 * Looks up the four views of an empty-list layout once and exposes a setter for each. Callers fill
 * the icon, title, description and button without finding views again.
 */
package com.pelnenix.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobile.appEKxEtzhXgl.R;

/**
 * The views of the one-message empty state: icon, title, description and action button.
 */
public class EmptyListViewHolder {
    private final ImageView icon;
    private final TextView title;
    private final TextView description;
    private final Button actionButton;

    public EmptyListViewHolder(View view) {
        // The casts assume these exact view types; an id missing from the layout leaves its field
        // null, and the matching setter then throws.
        icon = (ImageView) view.findViewById(R.id.empty_list_icon);
        title = (TextView) view.findViewById(R.id.empty_list_title);
        description = (TextView) view.findViewById(R.id.empty_list_description);
        actionButton = (Button) view.findViewById(R.id.empty_list_action_button);
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    public void setActionButtonText(String text) {
        actionButton.setText(text);
    }

    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        // The listener replaces any earlier one set on the button.
        actionButton.setOnClickListener(listener);
    }
}
