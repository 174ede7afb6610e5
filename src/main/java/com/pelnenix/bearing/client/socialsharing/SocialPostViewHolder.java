/*
 * Binds one row of the social feed to the FeedItem held by a CommentValuesModel. bindWidgets looks
 * up the child views and fills in the name, avatar, elapsed time, caption, photo, like button and
 * flag button. It then calls setPostContext, which shows the row either as a social-wall item
 * (source icon, taps open the external link) or as an event post (shared-from label, attendee,
 * photo and session navigation, comment and flag visibility). Most click listeners read
 * valuesModel when tapped, not when bound. Like and flag taps send a POST or DELETE, flip the
 * local state, and save the item through SocialWallModel on a background thread.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.eventcompass.ParsedEntity;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.net.httpclient.HttpClientResult;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.bearing.net.queue.NxHubService;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.FlatRectangularLoadableImageView;
import com.pelnenix.view.StyledCustomToggleButton;

import java.lang.ref.WeakReference;

import mobile.appEKxEtzhXgl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostViewHolder {

    /**
     * Row categories. setEventPostContext picks IMAGE_ITEM when the post object reports an image
     * and DEFAULT_ITEM otherwise.
     */
    private static enum RowType {IMAGE_ITEM, DEFAULT_ITEM, PADDING_ITEM, EMPTY_ITEM}

    static final String TAG = SocialPostViewHolder.class.getSimpleName();
    /**
     * Held as a weak reference, so getActivity returns null once the activity has been collected.
     * Binding and most listeners call it without checking, so they expect a live activity. Only
     * the comment click listener checks for null.
     */
    private final WeakReference<AppCompatActivity> activity;
    public LinearLayout container;
    public TextView attendeeName;
    public ImageView attendeeAvatar;
    public TextView attendeeTime;
    public TextView postText;
    public TextView sharedFrom;
    public Button feedCommentButton;
    public StyledCustomToggleButton likeButton;
    public StyledCustomToggleButton flagButton;
    public FlagButtonHandler flagButtonHandler;
    public FlatRectangularLoadableImageView photo;
    public ImageView photoType;
    /**
     * Supplies the FeedItem and the SocialWallModel type. Listeners added by the bind*Click
     * methods and bindLike read it each time they fire.
     */
    CommentValuesModel valuesModel;
    private final View view;

    /**
     * Only stores its arguments and finds no views. bindWidgets must run before any widget field
     * is used.
     */
    public SocialPostViewHolder(AppCompatActivity activity, View rowView, CommentValuesModel valuesModel) {
        this.activity = new WeakReference<>(activity);
        this.valuesModel = valuesModel;
        this.view = rowView;
    }

    /**
     * Listeners that are already attached act on the new item at their next tap. The widgets keep
     * showing the old data until bindWidgets runs again.
     */
    public void setValuesModel(CommentValuesModel valuesModel) {
        this.valuesModel = valuesModel;
    }

    /**
     * Finds every child view and resets visibility defaults before filling in data: time and like
     * shown, shared-from, photo and flag hidden. This matters when the same row view is bound
     * again. The feed item must be non-null, because getActor is called on it without a check.
     */
    public void bindWidgets()
    {
        View rowView = getView();
        container = (LinearLayout) rowView.findViewById(R.id.cc_social_feed_bottom_card);
        attendeeName = (TextView) rowView.findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) rowView.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        attendeeTime = (TextView) rowView.findViewById(R.id.cc_social_feed_time_elapsed);
        attendeeTime.setVisibility(View.VISIBLE);
        postText = (TextView) rowView.findViewById(R.id.cc_social_feed_caption);
        sharedFrom = (TextView) rowView.findViewById(R.id.cc_social_feed_shared_from_session);
        sharedFrom.setVisibility(View.GONE);
        photo = (FlatRectangularLoadableImageView) rowView.findViewById(R.id.cc_social_feed_photo);
        photo.setVisibility(View.GONE);
        photoType = (ImageView) rowView.findViewById(R.id.cc_social_feed_photo_type);
        feedCommentButton = (Button) rowView.findViewById(R.id.cc_social_feed_comment_button);
        likeButton = (StyledCustomToggleButton) rowView.findViewById(R.id.cc_social_feed_like_button);
        likeButton.setVisibility(View.VISIBLE);
        flagButton = (StyledCustomToggleButton) rowView.findViewById(R.id.cc_social_feed_flag);
        flagButton.setVisibility(View.GONE);
        // A new FlagButtonHandler is created on every bind and wraps the flag button just looked
        // up.
        flagButtonHandler = new FlagButtonHandler(flagButton, getActivity());

        // Activity post data
        FeedItem feedItem = valuesModel.getFeedItem();
        FeedItem.Actor actor = feedItem.getActor();
        FeedItem.FeedItemObject eventPost = feedItem.getObject();

        // Like and flag are set up before setPostContext. That call may then hide the like button
        // (social wall) or set the flag icon and visibility again (event posts).
        loadLikeButton(likeButton, feedItem);
        loadFlagButton(flagButton, feedItem);

        // Attendee data
        if (actor != null) {
            attendeeName.setText(actor.getDisplayName());
            // The avatar skips Glide's memory cache and keeps the source image in the disk cache.
            Glide.with(getActivity())
                    .load(actor.getRemoteImage())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(attendeeAvatar);
        }

        // Update context of post
        setPostContext();

        // Shows the published value as elapsed time through DateUtility's smart format.
        attendeeTime.setText(DateUtility.getElapsedTimeInSmartFormat(feedItem.getPublished()));

        if (eventPost != null) {
            updateCommentCount(feedCommentButton, eventPost.getCommentsTotalCount());
            postText.setText(eventPost.getContent());

            // Load image if there is one
            if (TextUtils.isEmpty(eventPost.getRemoteImage())) {
                photo.setVisibility(View.GONE);
            } else {
                try {
                    Glide.with(getActivity())
                            .load(eventPost.getRemoteImage())
                            .centerCrop()
                            .placeholder(com.pelnenix.bearing.R.drawable.pre_load)
                            .crossFade()
                            .into(photo);
                } catch (IllegalArgumentException e) {
                    CCLogger.warn(TAG, "loadSocialWallView: " + e.getMessage());
                }
                photo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Modify view to reflect social context. Like and comment buttons are hidden, and tapping
     * the attendee or the photo opens the original post.
     */
    private void setSocialWallContext() {
        FeedItem feedItem = valuesModel.getFeedItem();
        if (feedItem == null || feedItem.getObject() == null) {
            return;
        }

        bindSocialClick(attendeeName);
        bindSocialClick(attendeeAvatar);

        // The social-wall view never shows like or comment buttons, even though bindWidgets made
        // the like button visible.
        likeButton.setVisibility(View.GONE);
        feedCommentButton.setVisibility(View.GONE);
        photoType.setVisibility(View.VISIBLE);
        // Twitter
        if (FeedItem.ObjectType.TWEET == feedItem.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_twitter);
        }
        // Flickr
        else if (FeedItem.ObjectType.FLICKR == feedItem.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_flickr);
        }
        // Instagram
        else if (FeedItem.ObjectType.INSTAGRAM == feedItem.getObject().getObjectType()) {
            photoType.setImageResource(com.pelnenix.bearing.R.drawable.af_instagram);
        }
        // Probably only when type is unknown
        else{
            photoType.setVisibility(View.GONE);
        }
        // Bound whether or not there is an image. bindWidgets has already decided whether the
        // photo is visible.
        bindSocialClick(photo);
    }

    /**
     * Modify view to reflect post sent within an event context. This view is the default and has
     * no social reference.
     */
    private void setEventPostContext() {
        FeedItem feedItem = valuesModel.getFeedItem();
        if (feedItem == null || feedItem.getObject() == null) {
            return;
        }

        RowType rowType = RowType.DEFAULT_ITEM;
        if (feedItem.getObject() != null && feedItem.getObject().imageExist()) {
            rowType = RowType.IMAGE_ITEM;
        }

        photoType.setVisibility(View.GONE);
        // Photo
        if (!TextUtils.isEmpty(feedItem.getObject().getRemoteImage())) {
            bindPhotoClick(photo);
        }
        // A tap on the bottom card opens the post's target entity (see bindSessionClick).
        bindSessionClick(container);
        bindAttendeeClick(attendeeName);
        bindAttendeeClick(attendeeAvatar);

        // Name and avatar are enabled explicitly so they receive the attendee click.
        attendeeName.setEnabled(true);
        attendeeAvatar.setEnabled(true);

        // Like button should always be shown for default post items
        likeButton.setVisibility(View.VISIBLE);

        // Show comment button if post is commentable and comments are enabled
        if (feedItem.isCommentable() && ApplicationSettings.isFeatureEnabled("activity_feed_comments")) {
            feedCommentButton.setVisibility(View.VISIBLE);
        } else {
            feedCommentButton.setVisibility(View.GONE);
        }

        // Flag Button is only shown when post is flaggable
        if (feedItem.isFlaggable()) {
            if (feedItem.getObject().getFlagIncludesYou()) {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_active, 0, 0, 0);
            } else {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_inactive, 0, 0, 0);
            }
            flagButton.setVisibility(View.VISIBLE);
        } else {
            flagButton.setVisibility(View.GONE);
        }

        // Show session name when target exists
        FeedItem.Target target = feedItem.getTarget();
        if (target != null) {
            String tableName = target.getObjectType();
            String entityOid = target.getOid();
            ParsedEntity parsedEntity = new ParsedEntity(tableName, entityOid);
            String targetName = parsedEntity.getName();

            Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());

            // If the target name could not be retrieved, use the current event name
            if (targetName == null || getActivity().getString(com.pelnenix.bearing.R.string.unknown).equals(targetName)) {
                targetName = activeEvent != null ? activeEvent.getName() : null;
            }

            if (!TextUtils.isEmpty(targetName)) {
                // Show text above image when shared from something
                photoType.setVisibility(View.GONE);

                String sharedFromPrefix = getActivity().getString(com.pelnenix.bearing.R.string.social_feed_shared_from);
                // Only the prefix is colored. For example, a 12-character prefix gets the
                // subtitle_override color over characters 0 to 12, and the target name keeps the
                // default text color.
                SpannableStringBuilder builder = new SpannableStringBuilder(sharedFromPrefix + targetName);
                builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.subtitle_override)), 0, sharedFromPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sharedFrom.setText(builder);

                sharedFrom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show a shared from label when sharing post from somewhere or hide the label. Also alter like,
     * comment and photo elements depending on context.
     */
    private void setPostContext() {
        sharedFrom.setVisibility(View.GONE);
        FeedItem feedItem = valuesModel.getFeedItem();
        if (feedItem == null || feedItem.getObject() == null) {
            return;
        }

        if (feedItem.isSocialWallItem()) {
            // Set the context for posts that come from social streams
            setSocialWallContext();
        } else if (feedItem.isEventPostItem()) {
            // Set context for generic and media posts
            setEventPostContext();
        } else {
            // Hide by default
            sharedFrom.setVisibility(View.GONE);
        }
    }

    /**
     * The listener fetches the item when tapped. It is attached only by setEventPostContext, but
     * it handles both item kinds.
     */
    public void bindSessionClick(View container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem feedItem = valuesModel.getFeedItem();
                if (feedItem == null) {
                    return;
                }

                // Social items: http or https links go through buildIntentFromUrl. A
                // NullIntentException is swallowed, so nothing opens. Any other non-empty link is
                // treated as an nx URL.
                if (feedItem.isSocialWallItem()) {
                    FeedItem.FeedItemObject eventPost = feedItem.getObject();
                    if (eventPost == null) {
                        return;
                    }
                    String link = eventPost.getLink();
                    if (!TextUtils.isEmpty(link)) {
                        IntentBuilder builder = new IntentBuilder();
                        if (URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link)) {
                            try {
                                Intent intent = builder.buildIntentFromUrl(getActivity(), link);
                                getActivity().startActivity(intent);
                            } catch (NullIntentException e) {
                            }
                        } else {
                            Intent intent = builder.buildBaseActivityIntentFromNxUrl(getActivity(), link);
                            getActivity().startActivity(intent);
                        }
                    }
                } else if (feedItem.isEventPostItem()) {
                    // Event posts: the target's object type is mapped to its plural table name,
                    // and SocialSharingHandler turns that name and the oid into an nx URL. An
                    // unknown type or a null URL leaves the tap without effect.
                    FeedItem.Target target = feedItem.getTarget();
                    if (target == null) {
                        return;
                    }

                    // Use the object type for determining the entity type
                    String tableName = target.getObjectType();
                    String entityOid = target.getOid();

                    // Get the plural form table name for the entity type
                    CompassItem.TableNameProvider tableNameProvider = CompassItem.TableNameProvider.providerFor(tableName);
                    if (tableNameProvider != null) {
                        String nxUrl = SocialSharingHandler.getNxUrlForContext(tableNameProvider.getPluralForm(), entityOid);
                        if (nxUrl != null) {
                            IntentBuilder intentBuilder = new IntentBuilder();
                            Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), nxUrl);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the actor's attendee page, subject to the invite-only access check in
     * navigateToAttendee.
     */
    public void bindAttendeeClick(View clickTarget) {
        clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem feedItem = valuesModel.getFeedItem();
                navigateToAttendee(feedItem, getActivity());
            }
        });
    }

    /**
     * Enables the view so it takes taps. The tap opens the post image full screen.
     */
    public void bindPhotoClick(View photoBlock) {
        photoBlock.setEnabled(true);
        photoBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem feedItem = valuesModel.getFeedItem();
                navigateToPhoto(feedItem, getActivity());
            }
        });
    }

    /**
     * Enables the view and makes a tap open the post's own link, using the same link rules as the
     * social branch of bindSessionClick.
     */
    public void bindSocialClick(View clickTarget) {
        clickTarget.setEnabled(true);
        clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedItem feedItem = valuesModel.getFeedItem();
                navigateToSocial(feedItem, getActivity());
            }
        });
    }

    /**
     * Acts only on failure: the prebuilt queue item, carrying the same method and URL as the
     * request, is handed to NxHubService for retry. The local like state, already flipped by
     * bindLike, is not reverted.
     */
    final HttpClientResultCallback getLikeResultCallback(final FeedItem feedItem, final SocialWallModel.Type type, final QueuedShareItem shareItem) {
        return new HttpClientResultCallback() {
            @Override
            public void onResult(HttpClientResult result) {
                boolean failed = !result.succeeded();
                if (failed) {
                    CCLogger.error(TAG, "Request to like a post failed! queued for retry.");
                    NxHubService.enqueueItem(getActivity(), shareItem);
                }
            }
        };
    }

    /**
     * The direction depends on the current state. Liked posts get a DELETE with the token appended
     * as a query, so ".../likes" becomes ".../likes?access_token=<token>". Unliked posts get a
     * POST with the JSON body {"access_token": token}. The queue item is built from the same,
     * possibly extended, URL.
     */
    public void bindLike(final View likeButton) {
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedItem feedItem = valuesModel.getFeedItem();
                final SocialWallModel.Type type = valuesModel.getModelType();
                // Only a missing object is checked here. The feed item itself must be non-null
                // when the button is tapped.
                if (feedItem.getObject() == null) {
                    return;
                }
                String likeUrl = feedItem.getObject().getLikeUrl();
                String oid = feedItem.getOid();
                CompassHubHandler handler = new CompassHubHandler();
                QueuedShareItem queueItem;
                if (feedItem.getObject().getLikesIncludesYou()) {
                    likeUrl += String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken());
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, likeUrl, oid, FeedItem.tableNameForType(type));
                } else {
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.POST, likeUrl, oid, FeedItem.tableNameForType(type));
                }
                HttpClientResultCallback saveDelegate = getLikeResultCallback(feedItem, type, queueItem);

                if (feedItem.getObject().getLikesIncludesYou()) {
                    handler.doDelete(likeUrl, saveDelegate);
                } else {
                    // Create json
                    JSONObject jsonLike = new JSONObject();
                    try {
                        jsonLike.put("access_token", AuthenticationHelper.getLocalAccessToken());
                        handler.doCreate(likeUrl, jsonLike, saveDelegate);
                    } catch (JSONException e) {
                    }
                }
                // Flip the bit and update the UI
                feedItem.setLikesIncludesYou(!feedItem.getObject().getLikesIncludesYou());
                updateLikeButton((StyledCustomToggleButton) likeButton, feedItem);
                // Update model to reflect updated like state
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        new SocialWallModel(type).updateFeedItem(feedItem);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Instantly refresh the comment count of a post
     *
     * @param feedCommentButton The comment button for updating
     * @param commentCount      The number of comments on the post currently
     */
    public void updateCommentCount(Button feedCommentButton, int commentCount) {
        String commentCountStringToDisplay =
                getActivity().getResources().
                        getQuantityString(R.plurals.event_post_comment_count,
                                commentCount, commentCount);
        feedCommentButton.setText(commentCountStringToDisplay);
    }

    /**
     * Draws the current state first, then attaches the tap handler.
     */
    private void loadLikeButton(StyledCustomToggleButton likeButton, FeedItem feedItem) {
        updateLikeButton(likeButton, feedItem);
        bindLike(likeButton);
    }

    @TargetApi(16)
    final void updateLikeButton(StyledCustomToggleButton likeButton, FeedItem feedItem) {
        FeedItem.FeedItemObject eventPost = feedItem.getObject();
        int likeCount = 0;
        if (eventPost != null) {
            likeCount = eventPost.getLikesTotalCount();
        }
        updateLikeCount(likeButton, likeCount);

        likeButton.setBackground(getActivity().getResources().getDrawable(com.pelnenix.bearing.R.drawable.event_post_like_button_shape));
        if (eventPost != null && eventPost.getLikesIncludesYou()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_active, 0, 0, 0);
            likeButton.setCheckedState(true);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_inactive, 0, 0, 0);
            likeButton.setCheckedState(false);
        }
    }

    private void updateLikeCount(StyledCustomToggleButton likeButton, int likeCount) {
        String likeCountStringToDisplay;
        // Counts of 0 or below show the plain like label instead of a count. For example, 0 gives
        // activity_feed_feed_like, and 2 gives the plural like-count text with 2 filled in.
        if (likeCount <= 0) {
            likeCountStringToDisplay = getActivity().getResources().getString(com.pelnenix.bearing.R.string.activity_feed_feed_like);
        } else {
            likeCountStringToDisplay =
                getActivity().getResources()
                        .getQuantityString(R.plurals.event_post_like_count, likeCount, likeCount);
        }
        likeButton.setText(likeCountStringToDisplay);
    }

    /**
     * The handler draws the flag state. Its tap callback runs handleFlagClick with this row's flag
     * button.
     */
    private void loadFlagButton(final StyledCustomToggleButton flagButton, FeedItem feedItem) {
        flagButtonHandler.updateFlagButton(feedItem);
        flagButtonHandler.bindFlagButton(feedItem, new Runnable() {
            @Override
            public void run() {
                handleFlagClick(flagButton);
            }
        });
    }

    /**
     * Follows the same pattern as bindLike. If the post is already flagged, it sends a DELETE with
     * the token in the query; otherwise it sends a POST with a JSON token body. The result
     * callback comes from flagButtonHandler together with a matching queue item. The local flag
     * state is flipped as soon as the request is sent.
     */
    public void handleFlagClick(View flagButton) {
        FeedItem feedItem = valuesModel.getFeedItem();
        if (feedItem == null) {
            return;
        }

        final SocialWallModel.Type modelType = valuesModel.getModelType();

        CompassHubHandler hubHandler = null;
        String flagUrl = null;
        HttpClientResultCallback delegate = null;

        FeedItem.FeedItemObject feedItemObject = feedItem.getObject();
        if (feedItemObject != null) {
            if (feedItemObject.getFlagIncludesYou()) {
                flagUrl = feedItemObject.getFlagUrl();
                hubHandler = new CompassHubHandler();
                String oid = feedItem.getOid();
                delegate = flagButtonHandler.getFlagResultCallback(feedItem,
                        modelType,
                        new QueuedShareItem(QueuedShareItem.Method.DELETE,
                                flagUrl,
                                oid,
                                FeedItem.tableNameForType(modelType)));
            } else {
                flagUrl = feedItemObject.getFlagUrl();
                hubHandler = new CompassHubHandler();
                String oid = feedItem.getOid();
                delegate = flagButtonHandler.getFlagResultCallback(feedItem,
                        modelType,
                        new QueuedShareItem(QueuedShareItem.Method.POST,
                                flagUrl,
                                oid,
                                FeedItem.tableNameForType(modelType)));
            }

            if (feedItemObject.getFlagIncludesYou()) {
                hubHandler.doDelete(flagUrl +
                                String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken()),
                        delegate);
            } else {
                // Create json
                JSONObject jsonFlag = new JSONObject();
                try {
                    jsonFlag.put("access_token", AuthenticationHelper.getLocalAccessToken());
                    hubHandler.doCreate(flagUrl, jsonFlag, delegate);
                } catch (JSONException e) {
                }
            }

            // Flip the bit
            feedItem.setFlagIncludesYou(!feedItemObject.getFlagIncludesYou());
        }

        // Update model to reflect updated flag state
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            private FeedItem feedItem;
            private SocialWallModel.Type modelType;

            @Override
            protected Void doInBackground(Void... voids) {
                new SocialWallModel(modelType).updateFeedItem(feedItem);
                return null;
            }

            private AsyncTask<Void, Void, Void> init(FeedItem feedItem, SocialWallModel.Type modelType) {
                this.feedItem = feedItem;
                this.modelType = modelType;
                return this;
            }
        }.init(feedItem, modelType);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null once the weakly held activity has been collected.
     */
    public AppCompatActivity getActivity() {
        return activity.get();
    }

    public View getView() {
        return view;
    }


    /**
     * Needs bindWidgets to have run, because it uses feedCommentButton. Unlike the other
     * listeners, this one keeps the feedItem and model passed here instead of reading valuesModel
     * when tapped.
     */
    public void setCommentsNavigatable(final FeedItem feedItem,final SocialWallModel model) {
        feedCommentButton.setOnClickListener(getCommentClickListener(feedItem, model));
    }

    private View.OnClickListener getCommentClickListener(final FeedItem feedItem, final SocialWallModel model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedItem.FeedItemObject feedItemObject = feedItem.getObject();
                if (feedItemObject != null && getActivity() != null) {
                    FragmentActivity context = getActivity();

                    CompassUriBuilder builder = new CompassUriBuilder("nx://commentList");
                    Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, builder.toString());
                    intent.putExtra("table_name", FeedItem.tableNameForType(model.getModelType()));
                    intent.putExtra("feed_item_oid", feedItemObject.getOid());
                    intent.putExtra("comment_create_url", getCommentPostUrl(feedItemObject.getOid()).toString());
                    if (intent != null) {
                        intent.putExtra("feed_item", feedItem);
                        intent.putExtra("model_type", model.getModelType().value());
                        if(feedItem.getObject() != null && !TextUtils.isEmpty(feedItem.getObject().getRemoteImage())) {
                            // Add photo to load the header image on the comments page
                            intent.putExtra("photo_url", feedItem.getObject().getRemoteImage());
                        }
                        context.startActivityForResult(intent, 4632);
                    }
                }
            }
        };
    }

    /**
     * Builds the V3 comment-post URL from the post oid, then the comments path segment from
     * resources, then the access_token query. For oid "abc" this gives ".../abc/<comments
     * path>?access_token=<token>".
     */
    public Uri getCommentPostUrl(String eventPostOid) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED_COMMENT_POST);
        builder.appendPath(eventPostOid);
        builder.appendPath(getActivity().getString(com.pelnenix.bearing.R.string.activity_feed_comments_url_path));
        builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        return builder.build();
    }

    /**
     * Does nothing without an actor or when the context is not a FragmentActivity. On invite-only
     * events where the user is not on the attendee list, it shows the access dialog instead. That
     * dialog needs a fragment tagged "access_handler" in the activity.
     */
    private void navigateToAttendee(FeedItem feedItem, Context context) {
        FeedItem.Actor actor = feedItem.getActor();
        if (actor != null && context instanceof FragmentActivity) {
            if (!NavigationAccessController.isUserOnAttendeeList() && NavigationAccessController.isEventInviteOnly()) {
                AccessHandler accessHandler = (AccessHandler) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("access_handler");
                accessHandler.showIWasInvitedOrRequestAccessDialog();
            } else {
                NavigationHelper.navigateToAttendee(actor.getIdent(), context);
            }
        }
    }

    /**
     * http and https links go through buildIntentFromUrl, and other links are treated as nx URLs.
     * Intents are built with getActivity() but started from the given context.
     */
    private void navigateToSocial(FeedItem feedItem, Context context) {
        FeedItem.FeedItemObject eventPost = feedItem.getObject();
        if (eventPost != null) {
            String link = eventPost.getLink();
            if (!TextUtils.isEmpty(link)) {
                IntentBuilder builder = new IntentBuilder();

                // Web links get an intent built from the URL, other links are treated as nx URLs
                if (URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link)) {
                    try {
                        Intent intent = builder.buildIntentFromUrl(getActivity(), link);
                        context.startActivity(intent);
                    } catch (NullIntentException e) {
                    }
                } else {
                    Intent intent = builder.buildBaseActivityIntentFromNxUrl(getActivity(), link);
                    context.startActivity(intent);
                }
            }
        }
    }

    private void navigateToPhoto(FeedItem feedItem, Context context) {
        FeedItem.FeedItemObject eventPost = feedItem.getObject();
        if (eventPost != null) {
            String photoUrl = eventPost.getRemoteImage();
            String activeEventOid = Event.getSelectedEventOid();
            String photoPath = "";
            // Construct photo path from photo url and active event oid
            if (!TextUtils.isEmpty(activeEventOid)) {
                int startIndex = photoUrl.indexOf(activeEventOid);
                if (startIndex > 0) photoPath = photoUrl.substring(startIndex);
            }
            FullScreenImageLoader imageLoader = new FullScreenImageLoader(context);
            Asset asset = new Asset();
            asset.setAssetType("IMAGE_USER");
            asset.setAssetPath(photoPath);
            asset.setAssetUrl(photoUrl);

            imageLoader.addAsset(asset);
            imageLoader.show(asset);
        }
    }
}
