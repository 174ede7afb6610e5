/*
 * Builds a form in code for a one-hour My Schedule item and shows its start time in the event's
 * time zone. On save it inserts the item into the event's my-schedule list through the content
 * provider. The event and start time are read from the intent once in onCreate and kept in fields
 * that save reads later. prefill runs only on a fresh start, so restored field text is not
 * overwritten. A saved item raises the shared update flag before the screen finishes with
 * RESULT_OK.
 */
package com.pelnenix.bearing.client.eventguide.myschedule;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobile.appEKxEtzhXgl.R;

/**
 * Adds an item of the user's own to My Schedule at the time it was opened for (one hour long): a name, a place and
 * a save button. Extras: "startDateTime" (long), "com.pelnenix.activeEvent" (else the active event), and to fill the
 * form in "schedule_item" (a session) or "prepopulate_invitee" (an attendee's JSON). Saving returns RESULT_OK.
 */
public class MyScheduleAddController extends AppCompatActivity {
    private EditText name;
    private EditText location;
    private Event event;
    private long start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_schedule_add_title);
        // An event passed in the intent takes precedence over the active event. Either way the
        // event must not be null, because its time zone is read just below and again in save.
        event = getIntent().getParcelableExtra("com.pelnenix.activeEvent");
        if (event == null) {
            event = ActiveEventHelper.getActiveEvent(this);
        }
        // Without the extra, the start is the moment the screen opened.
        start = getIntent().getLongExtra("startDateTime", System.currentTimeMillis());
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView when = new TextView(this);
        // The header shows the full date and the short time, formatted in the event's zone rather
        // than the device's.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
        format.setTimeZone(event.timeZone());
        when.setText(format.format(new Date(start)));
        form.addView(when);
        name = new EditText(this);
        name.setHint(R.string.my_schedule_add_name);
        form.addView(name);
        location = new EditText(this);
        location.setHint(R.string.my_schedule_add_location);
        form.addView(location);
        Button save = new Button(this);
        save.setText(R.string.my_schedule_add_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(save);
        setContentView(form);
        // On recreation the EditTexts restore their own text, so filling them again here would
        // replace what the user typed.
        if (savedInstanceState == null) {
            prefill();
        }
    }

    private void prefill() {
        ScheduleItem session = getIntent().getParcelableExtra("schedule_item");
        if (session != null) {
            name.setText(session.getJSON().optString("name"));
            location.setText(session.getJSON().optString("location_name"));
        }
        // Checked after the session, so when both extras are present the invitee text replaces the
        // session name while the session's location stays.
        String invitee = getIntent().getStringExtra("prepopulate_invitee");
        if (invitee != null) {
            try {
                JSONObject attendee = new JSONObject(invitee);
                // First and last name are joined by a space and trimmed, so a missing first name
                // leaves only the last. optString gives an empty string for an absent key.
                name.setText(getString(R.string.my_schedule_add_meeting_with,
                        (attendee.optString("first_name") + " " + attendee.optString("last_name")).trim()));
            } catch (JSONException e) {
                // not an attendee: the form stays empty
            }
        }
    }

    void save() {
        String title = name.getText().toString().trim();
        // A blank or whitespace-only name is refused with an error on the field, and nothing is
        // written.
        if (TextUtils.isEmpty(title)) {
            name.setError(getString(R.string.my_schedule_add_name_missing));
            return;
        }
        // Stores the same "yyyy-MM-dd HH:mm:ss" text in the event's zone that the list adapter
        // parses back. A start at 09:00 event time is stored with "09:00:00" and its end with
        // "10:00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(event.timeZone());
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("location_name", location.getText().toString().trim());
        values.put("start_datetime", format.format(new Date(start)));
        // 3600000 ms is one hour, so each own item ends exactly an hour after its start.
        values.put("end_datetime", format.format(new Date(start + 3600000L)));
        getContentResolver().insert(EventContentProvider.buildListUri(event, "my-schedule").build(), values);
        MyScheduleUpdateStatus.getInstance().setUpdated(true);
        setResult(RESULT_OK);
        finish();
    }
}
