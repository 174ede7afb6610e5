package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void eventCompassShowsTheFeedListAndSlider() throws Exception {
        new Event(new JSONObject("{\"oid\":\"ev-start\",\"name\":\"Start\",\"time_zone\":\"UTC\","
                + "\"start_date\":\"2026-01-01\",\"end_date\":\"2026-01-02\"}")).save();
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext()).edit()
                .putString("selected_event_oid", "ev-start").commit();
        Intent intent = new Intent(ApplicationDelegate.getContext(), GuideActivity.class).setData(Uri.parse("nx://eventCompass"));
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View list = activity.findViewById(android.R.id.list);
        View slider = activity.findViewById(R.id.slider);
        assertTrue(list != null && list.isShown());
        assertTrue(slider != null && slider.isShown());
    }
}
