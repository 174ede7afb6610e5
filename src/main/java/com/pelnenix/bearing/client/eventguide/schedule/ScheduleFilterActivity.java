/*
 * Builds a single-choice list of filters: the full schedule, the bookmarks, then one entry for
 * each distinct non-empty track of the event, read directly from the activities table. The filters
 * and labels lists are filled in step, so a clicked position maps to the filter at that index. The
 * filter passed in is checked by matching its category and item oid. A click returns the chosen
 * filter parcelled in the result intent and finishes the screen.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

/**
 * Lets the user pick the filter of the sessions list: the full schedule, the bookmarks or one track of the event
 * ("filter_event"). The current filter ("scheduleFilterObject") is checked; a pick returns RESULT_OK with the chosen
 * filter under "scheduleFilterObject".
 */
public class ScheduleFilterActivity extends AppCompatActivity {
    private final List<ScheduleFilterObject> filters = new ArrayList<ScheduleFilterObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.schedule_filter_title);
        // The event extra must be present, because its oid selects the tracks below.
        Event event = getIntent().getParcelableExtra("filter_event");
        ScheduleFilterObject current = getIntent().getParcelableExtra("scheduleFilterObject");
        List<String> labels = new ArrayList<String>();
        filters.add(ScheduleFilterObject.Builder.buildWithNoFilter());
        labels.add(getString(R.string.schedule_filter_full));
        filters.add(new ScheduleFilterObject("Bookmarks", null, null, getString(R.string.schedule_filter_bookmarks)));
        labels.add(getString(R.string.schedule_filter_bookmarks));
        // The distinct flag with ordering by track gives each track once, in sorted order. NULL
        // and empty tracks are excluded, so no blank entry appears.
        Cursor tracks = DatabaseHelper.getInstance().getReadableDatabase().query(true, "activities", new String[]{"track"},
                "event_oid = ? AND track IS NOT NULL AND track != ''", new String[]{event.getOid()}, null, null, "track", null);
        try {
            while (tracks.moveToNext()) {
                // The track value serves as both the item oid matched against the "track" column
                // and the display name.
                filters.add(new ScheduleFilterObject("Track", "track", tracks.getString(0), tracks.getString(0)));
                labels.add(getString(R.string.schedule_filter_track, tracks.getString(0)));
            }
        } finally {
            tracks.close();
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        // TextUtils.equals treats two nulls as equal, so a passed full-schedule filter checks
        // entry 0 and a bookmarks filter checks entry 1. Without a current filter nothing is
        // checked.
        for (int i = 0; current != null && i < filters.size(); i++) {
            if (TextUtils.equals(current.getFilterCategory(), filters.get(i).getFilterCategory())
                    && TextUtils.equals(current.getFilterItemOid(), filters.get(i).getFilterItemOid())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("scheduleFilterObject", filters.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
