/*
 * Shows up to three social links for one attendee. Each view id in LINKS is matched by index to
 * the URL at the same index. Links with no URL are hidden, and a tap opens an intent built from
 * the URL, or logs a warning when no intent can be built.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.CCLogger;

import mobile.appEKxEtzhXgl.R;

/**
 * The row of the attendee's LinkedIn, Facebook and Twitter links; each set link opens in a viewer.
 */
public class SocialNetworkDataBinder extends RecyclerViewDataBinder {
    /**
     * Same order as the urls array in bindView: LinkedIn, Facebook, Twitter.
     */
    private static final int[] LINKS = {R.id.social_linkedin, R.id.social_facebook, R.id.social_twitter};

    private final Attendee attendee;

    public SocialNetworkDataBinder(RecyclerViewListBindAdapter adapter, Attendee attendee) {
        super(adapter);
        this.attendee = attendee;
    }

    @Override
    public View newView(ViewGroup parent) {
        return inflate(parent, R.layout.list_item_social_networks);
    }

    @Override
    public void bindView(View view, int position) {
        // Read on every bind, so the listeners use the attendee's current URLs.
        String[] urls = {attendee.getLinkedinUrl(), attendee.getFacebookUrl(), attendee.getTwitterUrl()};
        for (int i = 0; i < LINKS.length; i++) {
            // Final copy so each listener captures its own URL.
            final String url = urls[i];
            View link = view.findViewById(LINKS[i]);
            link.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            // Replaced on every bind, even on hidden links, so a recycled view never keeps an
            // older URL.
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        v.getContext().startActivity(new IntentBuilder().buildIntentFromUrl(v.getContext(), url));
                    } catch (NullIntentException e) {
                        CCLogger.warn("SocialNetworkDataBinder", "onClick", "no intent for " + url);
                    }
                }
            });
        }
    }
}
