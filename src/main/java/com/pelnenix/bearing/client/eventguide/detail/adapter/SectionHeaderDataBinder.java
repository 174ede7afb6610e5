/*
 * Shows a fixed title in a header row. The inflated layout's root must be a TextView, because
 * bindView casts the whole view to one.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;

import mobile.appEKxEtzhXgl.R;

/**
 * A section title row.
 */
public class SectionHeaderDataBinder extends RecyclerViewDataBinder {
    /**
     * Set once at construction; every bind shows the same title.
     */
    private final String title;

    public SectionHeaderDataBinder(RecyclerViewListBindAdapter adapter, String title) {
        super(adapter);
        this.title = title;
    }

    @Override
    public View newView(ViewGroup parent) {
        return inflate(parent, R.layout.list_item_section_header);
    }

    @Override
    public void bindView(View view, int position) {
        ((TextView) view).setText(title);
    }
}
