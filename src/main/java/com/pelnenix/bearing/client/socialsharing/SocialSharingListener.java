package com.pelnenix.bearing.client.socialsharing;

/**
 * Hears that the sharing dialog has sent its post to the hub.
 */
public interface SocialSharingListener {
    void onSharePosted();
}
