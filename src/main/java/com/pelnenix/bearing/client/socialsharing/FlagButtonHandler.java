/*
 * Keeps a wall row's flag toggle in step with the item's flag state and reacts to the outcome of
 * the flag request. The caller binds a click action, and after it runs the button is redrawn from
 * the item's JSON. The HTTP callback acts only on failure, where it logs and hands the prepared
 * retry item to NxHubService.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.NxHubService;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.StyledCustomToggleButton;

import java.lang.ref.WeakReference;

/**
 * The flag button of a wall row: shows whether the user flagged the item, and queues a failed flag request
 * for retry.
 */
public class FlagButtonHandler {
    private static final String TAG = FlagButtonHandler.class.getSimpleName();
    private final StyledCustomToggleButton flagButton;
    /**
     * Held weakly so that a pending callback alone does not keep the activity from being
     * collected; once it is collected, get() returns null.
     */
    private final WeakReference<AppCompatActivity> activity;

    public FlagButtonHandler(StyledCustomToggleButton flagButton, AppCompatActivity activity) {
        this.flagButton = flagButton;
        this.activity = new WeakReference<AppCompatActivity>(activity);
    }

    public void updateFlagButton(FeedItem feedItem) {
        // Shown as not flagged when the item has no object or no flag object. The icon and the
        // checked state come from the same value, so they cannot disagree.
        boolean flagged = feedItem.getObject() != null && feedItem.getObject().getFlagIncludesYou();
        flagButton.setCompoundDrawablesWithIntrinsicBounds(flagged ? com.pelnenix.bearing.R.drawable.flag_icon_active
                : com.pelnenix.bearing.R.drawable.flag_icon_inactive, 0, 0, 0);
        flagButton.setCheckedState(flagged);
    }

    /**
     * A click runs onClick (which sends the request and flips the flag), then redraws the button.
     */
    public void bindFlagButton(final FeedItem feedItem, final Runnable onClick) {
        // Replaces any earlier listener, so rebinding a reused button ties it to the new item.
        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.run();
                updateFlagButton(feedItem);
            }
        });
    }

    public HttpClientResultCallback getFlagResultCallback(final FeedItem feedItem, final SocialWallModel.Type type,
                                                          final QueuedShareItem retryItem) {
        return new HttpClientResultCallback() {
            @Override
            public void onResult(HttpClientResult result) {
                // A successful result leaves the item as onClick changed it; only a failure queues
                // retryItem.
                if (!result.succeeded()) {
                    CCLogger.error(TAG, "getFlagResultCallback", "Flag of " + feedItem.getOid() + " (" + type + ") failed, queued for retry.");
                    NxHubService.enqueueItem(activity.get(), retryItem);
                }
            }
        };
    }
}
