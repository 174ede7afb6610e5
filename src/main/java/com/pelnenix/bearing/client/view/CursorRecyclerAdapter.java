/*
 * Adapts a cursor to a RecyclerView: its row count is the item count, and each bind moves the
 * cursor to the item's position before handing the row to the subclass.
 */
package com.pelnenix.bearing.client.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A recycler adapter over the rows of a cursor: one item a row.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;

    protected CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as no items.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // One cursor serves every bind, so the subclass must read the row during this call.
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor row);
}
