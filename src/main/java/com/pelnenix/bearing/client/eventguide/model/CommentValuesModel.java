package com.pelnenix.bearing.client.eventguide.model;

import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.model.FeedItem;

/**
 * What a wall row shows: its feed item, and the wall (type) the item was loaded for.
 */
public class CommentValuesModel {
    private final FeedItem feedItem;

    public CommentValuesModel(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public SocialWallModel.Type getModelType() {
        return feedItem.getModelType();
    }
}
