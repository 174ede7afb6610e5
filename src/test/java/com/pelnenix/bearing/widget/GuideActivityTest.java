package com.pelnenix.bearing.widget;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.appEKxEtzhXgl.R;

import static com.pelnenix.bearing.GuideTestSupport.open;
import static com.pelnenix.bearing.GuideTestSupport.select;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void eventCompassShowsTheFeedListAndSlider() throws Exception {
        select(new JSONObject("{\"oid\":\"ev-start\",\"name\":\"Start\",\"time_zone\":\"UTC\","
                + "\"start_date\":\"2026-01-01\",\"end_date\":\"2026-01-02\"}"));
        Activity activity = open("nx://eventCompass").get();

        View list = activity.findViewById(android.R.id.list);
        View slider = activity.findViewById(R.id.slider);
        assertTrue(list != null && list.isShown());
        assertTrue(slider != null && slider.isShown());
    }
}
