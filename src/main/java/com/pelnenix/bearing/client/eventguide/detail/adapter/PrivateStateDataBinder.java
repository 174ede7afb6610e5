package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;

import mobile.appEKxEtzhXgl.R;

/**
 * The row saying that the attendee's profile is private.
 */
public class PrivateStateDataBinder extends RecyclerViewDataBinder {

    public PrivateStateDataBinder(RecyclerViewListBindAdapter adapter) {
        super(adapter);
    }

    @Override
    public View newView(ViewGroup parent) {
        return inflate(parent, R.layout.list_item_private_state);
    }

    @Override
    public void bindView(View view, int position) {
        // The row's text is fixed in its layout: nothing of the attendee is shown.
    }
}
