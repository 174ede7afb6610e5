/*
 * Draws every contact row into one section view. Each bind empties the section and re-adds all
 * rows through ContentFiller, one single-entry map per row. The flag each populateKeyValueSection
 * call returns is passed into the next call as showDivider.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.detail.util.ContentFiller;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.ContactInfoRow;

import java.util.LinkedHashMap;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

/**
 * The attendee's contact info, label over value with dividers between; each value is a link of its kind.
 */
public class ContactInfoRowDataBinder extends RecyclerViewDataBinder {
    private final List<ContactInfoRow> rows;

    public ContactInfoRowDataBinder(RecyclerViewListBindAdapter adapter, List<ContactInfoRow> rows) {
        super(adapter);
        this.rows = rows;
    }

    @Override
    public View newView(ViewGroup parent) {
        return inflate(parent, R.layout.element_detail_contact_area_section);
    }

    @Override
    public void bindView(View view, int position) {
        ViewGroup section = (ViewGroup) view;
        // Cleared first because the view can be bound again or recycled; without this, rows would
        // pile up.
        section.removeAllViews();
        ContentFiller filler = new ContentFiller(view.getContext());
        // False for the first row; after that, it is whatever the previous call returned.
        boolean showDivider = false;
        for (ContactInfoRow row : rows) {
            // One map per row, so each row carries its own link type.
            LinkedHashMap<String, String> pair = new LinkedHashMap<String, String>();
            pair.put(row.getLabel(), row.getValue());
            showDivider = filler.populateKeyValueSection(pair, section, row.getLinkType(), showDivider);
        }
    }
}
