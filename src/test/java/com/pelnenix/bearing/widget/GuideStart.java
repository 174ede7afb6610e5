package com.pelnenix.bearing.widget;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.myschedule.CCSchedule;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import static com.pelnenix.bearing.GuideTestSupport.open;
import static com.pelnenix.bearing.GuideTestSupport.prefs;
import static com.pelnenix.bearing.GuideTestSupport.texts;

/**
 * The start: saves the input file's events, sessions and attendees through the model classes, selects the first
 * event, bookmarks the sessions of its "my_schedule" through CCSchedule, opens GuideActivity for the nx:// URL,
 * prints the visible texts and writes target/screen.png.
 * mvn -q test -Dtest=GuideStart -Durl=nx://eventCompass -Dinput=run/sample-input.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideStart {

    @Test
    public void start() throws Exception {
        JSONObject input = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("input")).toPath()), StandardCharsets.UTF_8));
        JSONArray events = input.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            new Event(events.getJSONObject(i)).save();
        }
        JSONArray sessions = input.optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            new ScheduleItem(sessions.getJSONObject(i)).save();
        }
        JSONArray attendees = input.optJSONArray("attendees");
        for (int i = 0; attendees != null && i < attendees.length(); i++) {
            new Attendee(attendees.getJSONObject(i)).save();
        }
        SharedPreferences.Editor preferences = prefs().edit().putString("selected_event_oid", events.getJSONObject(0).getString("oid"));
        JSONObject given = input.optJSONObject("preferences");
        for (Iterator<String> keys = given == null ? null : given.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            preferences.putString(key, given.getString(key));
        }
        preferences.commit();
        JSONArray mySchedule = input.optJSONArray("my_schedule");
        for (int i = 0; mySchedule != null && i < mySchedule.length(); i++) {
            CCSchedule.getInstance().setEventBookmark(ApplicationDelegate.getContext(), mySchedule.getString(i), true);
        }

        View root = open(System.getProperty("url")).get().getWindow().getDecorView();
        for (String text : texts(root, new ArrayList<String>())) {
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }
}
