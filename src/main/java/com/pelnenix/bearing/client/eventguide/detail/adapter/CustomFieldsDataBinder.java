/*
 * Collects the custom fields into an ordered map on each bind and hands it to CustomFieldsLayout,
 * which draws them. The inflated layout's root must be that layout, because bindView casts the
 * whole view to it.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.detail.view.CustomFieldsLayout;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.DetailCustomFieldModel;

import java.util.LinkedHashMap;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

/**
 * A block of custom fields, name over value, in the order given.
 */
public class CustomFieldsDataBinder extends RecyclerViewDataBinder {
    private final List<DetailCustomFieldModel> fields;

    public CustomFieldsDataBinder(RecyclerViewListBindAdapter adapter, List<DetailCustomFieldModel> fields) {
        super(adapter);
        this.fields = fields;
    }

    @Override
    public View newView(ViewGroup parent) {
        return inflate(parent, R.layout.list_item_custom_fields);
    }

    @Override
    public void bindView(View view, int position) {
        // LinkedHashMap keeps the list order. Two fields with the same name leave one entry, which
        // holds the later value at the earlier field's position.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (DetailCustomFieldModel field : fields) {
            map.put(field.getName(), field.getValue());
        }
        ((CustomFieldsLayout) view).setCustomFields(map);
    }
}
