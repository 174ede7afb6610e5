/*
 * Base for list screens. onCreateView inflates the subclass's layout and sets up the list with a
 * vertical linear layout manager, its empty text view and a progress view that setLoading toggles.
 * The layout manager's scroll state is saved under one bundle key in onSaveInstanceState, and
 * getListPositionFromBundle reads it back for subclasses to restore. The view fields are cleared
 * in onDestroyView, so they are null between view lifecycles.
 */
package com.pelnenix.bearing.client.global.controller;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.view.EmptyRecyclerView;

import mobile.appEKxEtzhXgl.R;

/**
 * A fragment that shows the rows of a content URI in a vertical recycler list. Its layout ({@link #getContentId()})
 * holds the list (recycler_list), its empty view (recycler_empty) and a progress bar (recycler_progress).
 */
public abstract class RecyclerFragment extends Fragment {
    private static final String LIST_POSITION = "recycler_list_position";
    private EmptyRecyclerView recyclerView;
    private View progress;

    protected abstract Uri getListUri();

    protected abstract int getContentId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentId(), container, false);
        // The casts require recycler_list in the layout to be an EmptyRecyclerView and
        // recycler_empty to be a TextView.
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView((TextView) view.findViewById(R.id.recycler_empty));
        progress = view.findViewById(R.id.recycler_progress);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the views are destroyed; setLoading and the position save
        // then skip them.
        recyclerView = null;
        progress = null;
    }

    public EmptyRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoading(boolean loading) {
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public Parcelable getListPositionFromBundle(Bundle savedInstanceState) {
        // savedInstanceState must be non-null; the result is null when nothing was stored under
        // the key.
        return savedInstanceState.getParcelable(LIST_POSITION);
    }

    public Parcelable getSavedListPositionfromLayoutManager() {
        // Null when the view is gone, e.g. when state is saved after onDestroyView.
        return recyclerView == null ? null : recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when there is no view, so a later getListPositionFromBundle returns null.
        outState.putParcelable(LIST_POSITION, getSavedListPositionfromLayoutManager());
    }
}
