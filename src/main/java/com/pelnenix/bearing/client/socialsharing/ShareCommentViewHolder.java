/*
 * Fills one feed row with a comment's author name, text, elapsed time since publication and
 * avatar, and hides the row's post-only widgets. The holder keeps the row view and the current
 * comment. To show another comment in the same row, call setShareComment and then bindWidgets. The
 * context is held weakly, so once it is collected a bind still fills the text but loads no avatar.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.util.date.DateUtility;

import java.lang.ref.WeakReference;

import mobile.appEKxEtzhXgl.R;

/**
 * Binds a comment into a social_post_item row: author, avatar, elapsed time and text; the post-only parts
 * (photo, like, comment and flag buttons) are hidden.
 */
public class ShareCommentViewHolder {
    private static final int[] POST_ONLY_VIEWS = {R.id.cc_social_feed_photo, R.id.cc_social_feed_photo_type,
            R.id.cc_social_feed_shared_from_session, R.id.cc_social_feed_comment_button,
            R.id.cc_social_feed_like_button, R.id.cc_social_feed_flag};
    /**
     * Weak so that the holder does not keep the screen's context alive; get() returns null once
     * that context is collected.
     */
    private final WeakReference<Context> context;
    private final View view;
    private ShareComment shareComment;

    public ShareCommentViewHolder(Context context, View view, ShareComment shareComment) {
        this.context = new WeakReference<Context>(context);
        this.view = view;
        this.shareComment = shareComment;
    }

    public void setShareComment(ShareComment shareComment) {
        this.shareComment = shareComment;
    }

    public void bindWidgets() {
        ((TextView) view.findViewById(R.id.cc_social_feed_attendee_name)).setText(shareComment.getDisplayName());
        ((TextView) view.findViewById(R.id.cc_social_feed_caption)).setText(shareComment.getContent());
        ((TextView) view.findViewById(R.id.cc_social_feed_time_elapsed))
                .setText(DateUtility.getElapsedTimeInSmartFormat(shareComment.getPublished()));
        ImageView avatar = (ImageView) view.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        // The load needs a live context and a non-empty URL; otherwise the avatar view is left as
        // it is.
        if (context.get() != null && !TextUtils.isEmpty(shareComment.getAvatarUrl())) {
            Glide.with(context.get()).load(shareComment.getAvatarUrl()).into(avatar);
        }
        // These are hidden on every bind, since the same row layout serves posts, which do show
        // them.
        for (int id : POST_ONLY_VIEWS) {
            view.findViewById(id).setVisibility(View.GONE);
        }
    }
}
