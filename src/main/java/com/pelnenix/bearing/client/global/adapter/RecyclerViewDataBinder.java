/*
 * Base for one section of rows in the binder adapter. The adapter sizes the section with
 * getItemCount, asks newView for a fresh row and calls bindView with a position counted from the
 * section's first row.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One section of a {@link RecyclerViewListBindAdapter}: makes and binds the rows of that section.
 */
public abstract class RecyclerViewDataBinder {
    protected final RecyclerViewListBindAdapter adapter;

    protected RecyclerViewDataBinder(RecyclerViewListBindAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A section has a single row unless a subclass overrides this.
     */
    public int getItemCount() {
        return 1;
    }

    public abstract View newView(ViewGroup parent);

    public abstract void bindView(View view, int position);

    protected static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
