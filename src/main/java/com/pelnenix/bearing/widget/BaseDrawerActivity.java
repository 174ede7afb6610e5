/*
 * Shows the action bar's home button as the navigation button; it does nothing when the theme
 * gives no action bar.
 */
package com.pelnenix.bearing.widget;

import android.support.v7.app.ActionBar;

import com.pelnenix.bearing.client.global.controller.BaseGameActivity;

/**
 * Activity whose action bar carries the navigation button.
 */
public class BaseDrawerActivity extends BaseGameActivity {

    public void showDrawerButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
