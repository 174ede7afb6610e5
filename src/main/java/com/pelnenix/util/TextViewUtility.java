/*
 * Rewrites a text view's link spans as LinkSpans, which can draw without an underline and open
 * their URL through IntentBuilder instead of the default URLSpan handling. Both public methods run
 * replaceLinks, which copies the text, puts a LinkSpan over the range of each URLSpan and sets the
 * copy back on the view. A LinkSpan with no context falls back to URLSpan's own click. With a
 * context, a URL that yields no intent is logged and nothing opens.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.analytics.TrackedParameterContext;

/**
 * Link helpers for text views: links drawn without underline, and links opened through the app's navigator.
 */
public class TextViewUtility {

    public static void stripUnderlines(TextView textView) {
        // The null context makes new spans hide their underline and keep URLSpan's own click.
        replaceLinks(textView, null, null);
    }

    /**
     * Link taps open nx:// URLs in the guide and other URLs in a viewer.
     */
    public static void setNavigatorForLinks(TextView textView, Context context, TrackedParameterContext trackingContext) {
        replaceLinks(textView, context, trackingContext);
    }

    private static void replaceLinks(TextView textView, Context context, TrackedParameterContext trackingContext) {
        // Text without spans has no links, so it is left as set.
        if (!(textView.getText() instanceof Spanned)) {
            return;
        }
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            LinkSpan old = span instanceof LinkSpan ? (LinkSpan) span : null;
            text.removeSpan(span);
            // An existing LinkSpan keeps its underline choice, and keeps its context or tracking
            // context wherever the new call passes null. So stripping underlines and then setting
            // a navigator gives links that do both.
            text.setSpan(new LinkSpan(span.getURL(), old != null ? old.noUnderline : context == null,
                    context != null ? context : old != null ? old.context : null,
                    trackingContext != null ? trackingContext : old != null ? old.trackingContext : null), start, end, 0);
        }
        textView.setText(text);
    }

    private static class LinkSpan extends URLSpan {
        private final boolean noUnderline;
        private final Context context;
        private final TrackedParameterContext trackingContext;

        LinkSpan(String url, boolean noUnderline, Context context, TrackedParameterContext trackingContext) {
            super(url);
            this.noUnderline = noUnderline;
            this.context = context;
            this.trackingContext = trackingContext;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(!noUnderline);
        }

        @Override
        public void onClick(View widget) {
            if (context == null) {
                super.onClick(widget);
                return;
            }
            try {
                Intent intent = new IntentBuilder().buildIntentFromUrl(context, getURL());
                CCLogger.log("TextViewUtility", "onClick", trackingContext + " link " + getURL());
                context.startActivity(intent);
            } catch (NullIntentException e) {
                CCLogger.warn("TextViewUtility", "onClick", "no intent for " + getURL());
            }
        }
    }
}
