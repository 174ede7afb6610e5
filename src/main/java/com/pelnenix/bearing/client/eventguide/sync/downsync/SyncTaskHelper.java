package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.util.CCLogger;

/**
 * Tells the starter of a sync task that the task is done.
 */
public class SyncTaskHelper {
    private static final String TAG = SyncTaskHelper.class.getSimpleName();
    public static final int MSG_SYNC_DONE = 1;
    public static final String EXTRA_SYNC_TASK = "sync_task";

    /**
     * Sends a {@link #MSG_SYNC_DONE} message naming the task's class under {@link #EXTRA_SYNC_TASK}. Does nothing
     * without a messenger.
     */
    public static void sendDoneMessage(ISyncTask task, Messenger messageHandler) {
        if (messageHandler == null) {
            return;
        }
        Message message = Message.obtain(null, MSG_SYNC_DONE);
        message.getData().putString(EXTRA_SYNC_TASK, task.getClass().getName());
        try {
            messageHandler.send(message);
        } catch (RemoteException e) {
            CCLogger.error(TAG, "sendDoneMessage", "the starter of " + task + " is gone", e);
        }
    }
}
