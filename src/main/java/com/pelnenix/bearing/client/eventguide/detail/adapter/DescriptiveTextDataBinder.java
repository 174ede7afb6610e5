/*
 * Shows an ExpandableText either folded or in full. The toggle flips the expanded flag kept in the
 * text object and asks the adapter to rebind this binder's item. bindView then sets the line limit
 * and the toggle label from that flag.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.ExpandableText;

import mobile.appEKxEtzhXgl.R;

/**
 * A long text shown in a few lines until the user taps "More"; "Less" folds it again.
 */
public class DescriptiveTextDataBinder extends RecyclerViewDataBinder {
    /**
     * Number of lines shown while folded.
     */
    static final int COLLAPSED_LINES = 3;

    private final ExpandableText text;

    public DescriptiveTextDataBinder(RecyclerViewListBindAdapter adapter, ExpandableText text) {
        super(adapter);
        this.text = text;
    }

    @Override
    public View newView(ViewGroup parent) {
        View view = inflate(parent, R.layout.list_item_descriptive_text);
        view.findViewById(R.id.descriptive_text_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives in the ExpandableText, not the view, so it survives recycling.
                text.setExpanded(!text.isExpanded());
                // Position 0 because this binder has a single item; the rebind applies the new
                // state.
                adapter.notifyBinderItemChanged(DescriptiveTextDataBinder.this, 0);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, int position) {
        TextView body = (TextView) view.findViewById(R.id.descriptive_text);
        body.setText(text.getText());
        // Integer.MAX_VALUE removes the limit while expanded.
        body.setMaxLines(text.isExpanded() ? Integer.MAX_VALUE : COLLAPSED_LINES);
        ((TextView) view.findViewById(R.id.descriptive_text_toggle))
                .setText(text.isExpanded() ? R.string.attendee_bio_less : R.string.attendee_bio_more);
    }
}
