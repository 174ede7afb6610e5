package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Messenger;

/**
 * A job that fetches data from a server and stores it, run off the main thread.
 */
public interface ISyncTask {

    void sync() throws InterruptedException;

    /**
     * @param messageHandler told through {@link SyncTaskHelper#sendDoneMessage} when the sync is done; may be null
     */
    void sync(Messenger messageHandler) throws InterruptedException;

    /**
     * Asks the task to stop at its next check.
     */
    void interrupt();
}
