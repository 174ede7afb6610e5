/*
 * Lays the binders' rows end to end. startOf sums the item counts of the binders before an index,
 * so each adapter position maps to one binder and a row inside it, and that binder's index doubles
 * as the view type. Counts are summed again on every call, so a binder whose getItemCount changes
 * shifts the rows after it, though RecyclerView still needs a notify call to redraw.
 */
package com.pelnenix.bearing.client.global.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are the rows of its binders, in order; each binder is its own view type.
 */
public class RecyclerViewListBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerViewDataBinder> binderList = new ArrayList<RecyclerViewDataBinder>();

    public void addAllBinder(List<RecyclerViewDataBinder> binders) {
        binderList.addAll(binders);
        notifyDataSetChanged();
    }

    public List<RecyclerViewDataBinder> getBinderList() {
        return binderList;
    }

    /**
     * Redraws one row of the binder; called from another thread, the redraw is posted to the main thread.
     */
    public void notifyBinderItemChanged(RecyclerViewDataBinder binder, int position) {
        // indexOf gives -1 for a binder not in the list, and startOf(-1) is 0, so the position is
        // then counted from the top of the list.
        final int adapterPosition = startOf(binderList.indexOf(binder)) + position;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyItemChanged(adapterPosition);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(adapterPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Summing over all binders gives the total; binders of 1, 3 and 2 rows give 6.
        return startOf(binderList.size());
    }

    @Override
    public int getItemViewType(int position) {
        int index = 0;
        // Walks to the binder whose range holds the position. With counts 1, 3 and 2, position 4
        // passes the starts 1 and 4, stops before 6 and returns index 2.
        while (position >= startOf(index + 1)) {
            index++;
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the binder index, so each binder builds only its own rows; the empty
        // anonymous subclass is needed because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(binderList.get(viewType).newView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = getItemViewType(position);
        // Gives the binder its local position: position 4 in the example above becomes 4 -
        // startOf(2) = 4 - 4 = 0.
        binderList.get(index).bindView(holder.itemView, position - startOf(index));
    }

    private int startOf(int binderIndex) {
        int start = 0;
        for (int i = 0; i < binderIndex; i++) {
            start += binderList.get(i).getItemCount();
        }
        return start;
    }
}
