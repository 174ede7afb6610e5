/*
 * Shows a short toast with the app's added-to-schedule string, using the application context; it
 * is run by posting it to a view once a schedule bookmark is written.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

class AddedToScheduleToastRunnable implements Runnable {

    @Override
    public void run() {
        Toast toast = Toast.makeText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getResources().getString(R.string.cc_added_to_schedule), Toast.LENGTH_SHORT);
        toast.show();
    }
}
