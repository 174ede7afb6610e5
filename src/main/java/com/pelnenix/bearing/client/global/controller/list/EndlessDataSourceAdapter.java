/*
 * Decorates a ListView adapter with a loading row placed at position wrapped.getCount(), which has
 * its own view type one past the wrapped types. Every change in the wrapped adapter and every
 * model delegate callback triggers notifyDataSetChanged, so the row appears or disappears as
 * hasMore changes. Drawing the row asks the model for the next page. Model drops that request
 * while a load is running, so repeated redraws do not stack loads.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * Wraps a model's list adapter and adds a loading row at the end while the model has a further page; showing
 * that row loads the next page. Positions and items are the wrapped adapter's.
 */
public class EndlessDataSourceAdapter extends BaseAdapter implements IModelDelegate {
    private final BaseAdapter wrapped;
    private final LayoutInflater inflater;
    private final int loadingLayout;

    public EndlessDataSourceAdapter(Context context, BaseAdapter wrapped, int loadingLayout) {
        this.wrapped = wrapped;
        this.inflater = LayoutInflater.from(context);
        this.loadingLayout = loadingLayout;
        // Forwards the wrapped adapter's changes so the list re-reads the count, loading row
        // included.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public IModel getModel() {
        // Null when the wrapped adapter is not a delegate, and then no loading row is shown.
        return wrapped instanceof IModelDelegate ? ((IModelDelegate) wrapped).getModel() : null;
    }

    private boolean showsLoadingRow() {
        IModel model = getModel();
        // Only a Model offers hasMore, so any other IModel never gets a loading row.
        return model instanceof Model && ((Model) model).hasMore();
    }

    private boolean isLoadingRow(int position) {
        // The slot just after the wrapped rows: with 20 wrapped rows it is position 20. getCount
        // includes it only while showsLoadingRow holds.
        return position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (showsLoadingRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isLoadingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type is reserved for the loading row even while it is hidden, because ListView needs
        // a fixed number of types.
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 wrapped types, the loading row gets type 2.
        return isLoadingRow(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The loading row is not clickable, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isLoadingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLoadingRow(position)) {
            // getModel is non-null here because the row only exists while the model is a Model
            // with more pages.
            getModel().loadWithMore(true);
            // A recycled view passed for this position already has the loading type, so it is
            // reused as it is.
            return convertView != null ? convertView : inflater.inflate(loadingLayout, parent, false);
        }
        return wrapped.getView(position, convertView, parent);
    }

    @Override
    public void modelDidStartLoad(IModel model) {
        notifyDataSetChanged();
    }

    @Override
    public void modelDidFinishLoad(IModel model) {
        notifyDataSetChanged();
    }

    @Override
    public void modelDidFailLoadWithError(IModel model, String error) {
        notifyDataSetChanged();
    }

    @Override
    public void modelDidCancelLoad(IModel model) {
        notifyDataSetChanged();
    }

    @Override
    public void modelDidChange(IModel model) {
        notifyDataSetChanged();
    }
}
