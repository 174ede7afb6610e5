package com.pelnenix.bearing.client.global.controller;

import android.support.v4.app.ListFragment;
import android.view.View;

import com.pelnenix.bearing.client.global.model.list.IModel;

/**
 * Base of list screens backed by a model: shows the list's empty view (android.R.id.empty) while the model
 * has no data.
 */
public abstract class ABaseListViewFragment extends ListFragment {

    public void setNoDataResourceForModel(IModel model) {
        View empty = getView() == null ? null : getView().findViewById(android.R.id.empty);
        if (empty != null) {
            empty.setVisibility(model.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
