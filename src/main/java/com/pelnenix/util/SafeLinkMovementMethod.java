package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that does not crash when no app can open a tapped link.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            CCLogger.warn("SafeLinkMovementMethod", "onTouchEvent", "no app for link: " + e.getMessage());
            return true;
        }
    }
}
