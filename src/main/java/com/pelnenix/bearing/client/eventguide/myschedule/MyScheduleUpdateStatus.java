package com.pelnenix.bearing.client.eventguide.myschedule;

/**
 * Remembers that My Schedule changed (a bookmark or an own item) until a schedule screen has taken it in.
 */
public class MyScheduleUpdateStatus {
    private static final MyScheduleUpdateStatus INSTANCE = new MyScheduleUpdateStatus();
    private volatile boolean updated;

    public static MyScheduleUpdateStatus getInstance() {
        return INSTANCE;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
