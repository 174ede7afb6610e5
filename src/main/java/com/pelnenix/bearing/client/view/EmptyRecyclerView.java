package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mobile.appEKxEtzhXgl.R;

/**
 * A recycler view that shows its empty view, with the text of its empty-view mode, while its adapter has no items.
 * Modes: 0 a day without sessions, 1 a filter without matches, 2 an empty My Schedule where sessions can be added,
 * 3 an empty My Schedule where they cannot.
 */
public class EmptyRecyclerView extends RecyclerView {
    private TextView emptyView;
    private int emptyViewMode;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setEmptyViewMode(int mode) {
        emptyViewMode = mode;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setText(getResources().getStringArray(R.array.schedule_empty_texts)[emptyViewMode]);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
