package com.pelnenix.bearing.client.global.controller;

import android.support.v7.app.AppCompatActivity;

import mobile.appEKxEtzhXgl.R;

/**
 * Base of the app's activities: serves the theme colours of the action bar.
 */
public class AViewController extends AppCompatActivity {

    public int getActionBarTitleColor() {
        return getResources().getColor(R.color.cc_title_bar_text);
    }

    public int getActionBarBackgroundColor() {
        return getResources().getColor(R.color.nav_bar_background);
    }
}
