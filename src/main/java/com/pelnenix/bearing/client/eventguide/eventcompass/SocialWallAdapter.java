/*
 * Feeds a list view with social wall posts from a SocialWallModel, laid out as a padding row at
 * position 0, an empty-state row at position 1 and one row per model item after that, so list
 * position p maps to model index p - 2. The adapter registers itself as the model's delegate; the
 * load callbacks refresh the list and, when a loaded model is empty, ask the fragment held as
 * delegate to set its no-data resource. getView builds or recycles rows through
 * SocialPostViewHolder and records the padding row's height, which inflateEmptyView later
 * subtracts when sizing the empty-state message. updateItem merges fresh counts, likes and flags
 * into a matching post, or drops the post when it is marked removed.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.controller.ABaseListViewFragment;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.SocialPostViewHolder;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.EmptyListViewHolder;

import java.lang.ref.WeakReference;

import mobile.appEKxEtzhXgl.R;

public class SocialWallAdapter extends BaseAdapter implements IModelDelegate {
    private static final String TAG = SocialWallAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SMART_CONTENT;
    /**
     * Height of the padding row's layout params, captured when that row is inflated; it stays 0
     * until then, so an empty message sized before that fills the whole parent height.
     */
    private int sliderHeight = 0;

    private enum RowType {
        IMAGE_ITEM, DEFAULT_ITEM, PADDING_ITEM, EMPTY_ITEM;

        public static RowType typeFromOrdinal(int ordinal) {
            // Any ordinal not matching padding, image or empty falls through to DEFAULT_ITEM, so
            // an out-of-range value still yields a valid row type.
            return ordinal == RowType.PADDING_ITEM.ordinal() ? PADDING_ITEM : ordinal == RowType.IMAGE_ITEM.ordinal() ? IMAGE_ITEM : ordinal == RowType.EMPTY_ITEM.ordinal() ? EMPTY_ITEM : DEFAULT_ITEM;
        }
    }

    /**
     * A Interface which defines an action on a button click from EmptyView,
     */
    public interface EmptyStateActionListener {
        void onEmptyStateButtonClick();
    }

    /**
     * The model currently observed; setModel keeps this adapter registered as a delegate on
     * exactly this instance.
     */
    private SocialWallModel model;

    /**
     * Held weakly so the adapter does not keep an activity alive; getContext can therefore return
     * null once it is collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Fragment notified when a finished or failed load leaves the model empty; getDelegate returns
     * null when no reference is held or it was collected.
     */
    private WeakReference<ABaseListViewFragment> delegate;

    /**
     * Weak as well, so the empty-state button click is skipped once the listener has been
     * collected.
     */
    private WeakReference<EmptyStateActionListener> emptyStateActionListener;

    /**
     * Setting the model first registers the delegate and starts a load right away, before the
     * context is stored.
     */
    public SocialWallAdapter(final SocialWallModel model, final Context context) {
        super();
        setModel(model);
        setContext(context);
    }

    /**
     * Sets a Listener for when there is an action required from a button click in the empty state
     *
     * @param emptyStateActionListener Listener to be called on button click.
     */
    public void setEmptyStateActionListener(final EmptyStateActionListener emptyStateActionListener) {
        this.emptyStateActionListener = new WeakReference<EmptyStateActionListener>(emptyStateActionListener);
    }

    /**
     * Removing this adapter from the current model before adding it to the new one keeps it from
     * being registered twice or left on the old model. Setting a model also starts a load without
     * "more".
     */
    public void setModel(final SocialWallModel model) {
        if (this.model != null) {
            this.model.removeDelegate(this);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addDelegate(this);
            this.model.loadWithMore(false);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public SocialWallModel getModel() {
        return model;
    }

    /**
     * Returns the model item for the given position.
     */
    @Override
    public Object getItem(final int position) {
        // The argument is a model index, not a list position; getView, getItemViewType and
        // updateItem pass list position minus 2 or a plain model index.
        return this.model.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        // The list position itself serves as the row id, so ids are not stable when items are
        // removed.
        return position;
    }

    /**
     * Methods to make sure the padding and empty items are not clickable
     */
    @Override
    public boolean isEnabled(final int position) {
        // Position 0 is the padding row and position 1 the empty-state row; every post row from 2
        // on can be clicked.
        return (position != 0 && position != 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled per position, which is what keeps rows
        // 0 and 1 inert.
        return false;
    }

    @Override
    public int getItemViewType(final int position) {
        switch (position) {
            case 0:
                return RowType.PADDING_ITEM.ordinal();
            case 1:
                return RowType.EMPTY_ITEM.ordinal();
            default:
                // Post rows are shifted by the two fixed rows, e.g. list position 5 reads model
                // item 3; a post counts as an image row only when its object exists and reports an
                // image.
                final FeedItem item = (FeedItem) getItem(position - 2);
                final FeedItem.FeedItemObject itemObj = item.getObject();
                return itemObj != null && itemObj.imageExist() ? RowType.IMAGE_ITEM.ordinal() : RowType.DEFAULT_ITEM.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, one per RowType constant, so the list keeps a separate recycle pool for
        // each.
        return (RowType.values().length);
    }

    @Override
    public int getCount() {
        // Two fixed rows are always added, e.g. a model with 10 posts gives 12 rows and an empty
        // model still gives the padding and empty-state rows.
        return this.model.getCount() + 2;
    }

    /**
     * This method should be responsible for providing individual items when requested by the list view.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View socialPostItemView = null;
        final Context context = parent.getContext();
        if (context != null) {
            final RowType itemType = RowType.typeFromOrdinal(getItemViewType(position));
            SocialPostViewHolder holder;
            // A recycled item row without a holder (the blank row of a removed item) is inflated anew.
            if (convertView == null || (convertView.getTag() == null
                    && (RowType.IMAGE_ITEM.equals(itemType) || RowType.DEFAULT_ITEM.equals(itemType)))) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                switch (itemType) {
                    case PADDING_ITEM:
                        // Inflate Padding View
                        socialPostItemView = inflater.inflate(R.layout.list_header_padding, parent, false);
                        // Stored so the empty-state message can later be sized to the space left
                        // below this padding.
                        sliderHeight = socialPostItemView.getLayoutParams().height;
                        return socialPostItemView;
                    case EMPTY_ITEM:
                        // Inflate Empty View
                        socialPostItemView = inflateEmptyView(parent);
                        return socialPostItemView;
                    default:
                        // Validate the view item and create the viewholder
                        final FeedItem item = (FeedItem) getItem(position - 2);
                        // Removed posts never get a holder; their blank row has no tag, which is
                        // why such a row is inflated anew when recycled.
                        if (!item.getRemoved()) {
                            // inflate social post item view
                            convertView = inflater.inflate(R.layout.social_post_item, parent, false);
                            if (convertView != null) {
                                // SocialPostViewHolder needs an AppCompatActivity; with any other
                                // stored context the post cannot be shown and the empty-state row
                                // is used in its place.
                                if (getContext() instanceof AppCompatActivity) {
                                    holder = new SocialPostViewHolder((AppCompatActivity) getContext(), convertView, new CommentValuesModel(item));
                                } else {
                                    socialPostItemView = inflateEmptyView(parent);
                                    return socialPostItemView;
                                }
                            }
                            // If the view could not be inflated return a null view
                            else {
                                return socialPostItemView;
                            }
                        } else {
                            // A removed item gets the blank placeholder row
                            return inflater.inflate(R.layout.row_null, parent, false);
                        }
                }
            } else {
                // A recycled row carries its holder in the tag; for padding or empty rows the tag
                // may be null and is simply put back below.
                holder = (SocialPostViewHolder) convertView.getTag();

                if ((RowType.IMAGE_ITEM.equals(itemType)) || (RowType.DEFAULT_ITEM.equals(itemType))) {
                    final FeedItem item = (FeedItem) getItem(position - 2);
                    // A fresh CommentValuesModel points the recycled holder at the post now at
                    // this position instead of the one it showed before.
                    holder.setValuesModel(new CommentValuesModel(item));
                }
            }
            // Save view holder
            convertView.setTag(holder);

            switch (itemType) {
                case PADDING_ITEM:
                    socialPostItemView = convertView;
                    break;
                case DEFAULT_ITEM:
                case IMAGE_ITEM:
                    holder.bindWidgets();
                    // Binding runs after the values model is set, so widgets and comment
                    // navigation reflect the current post together with the model it belongs to.
                    holder.setCommentsNavigatable((FeedItem) getItem(position - 2), getModel());
                    socialPostItemView = convertView;
                    break;
                case EMPTY_ITEM:
                    // The empty-state row is rebuilt on every call rather than recycled, so it
                    // follows the model's current empty and loaded state.
                    socialPostItemView = inflateEmptyView(parent);
                    break;
            }
        }

        return socialPostItemView;
    }

    /**
     * Matches posts by object oid and copies the incoming comment, like and flag values onto the
     * existing model item; synchronized so concurrent calls do not interleave the scan and the
     * removal.
     */
    public synchronized void updateItem(final FeedItem item) {
        for (int i = 0; i < model.getCount(); i++) {
            final FeedItem existingItem = (FeedItem) getItem(i);
            final FeedItem.FeedItemObject existingObject = existingItem.getObject();

            if (existingObject != null) {
                final FeedItem.FeedItemObject itemObject = item.getObject();

                // Posts without an object on either side are skipped, since there is no oid to
                // compare.
                if (itemObject != null && itemObject.getOid().equals(existingObject.getOid())) {
                    existingItem.setCommentsCount(itemObject.getCommentsTotalCount());
                    existingItem.setLikes(itemObject.getLikesJson());
                    existingItem.setLikesCount(itemObject.getLikesTotalCount());
                    existingItem.setLikesIncludesYou(itemObject.getLikesIncludesYou());
                    existingItem.setFlag(itemObject.getFlagJson());
                    existingItem.setFlagIncludesYou(itemObject.getFlagIncludesYou());

                    // After a removal the following indices shift down by one, so the scan stops
                    // here instead of continuing with stale positions.
                    if (item.getRemoved()) {
                        model.removeItem(i);
                        notifyDataSetChanged();
                        return;
                    }
                    // Without a removal the loop keeps going, so every post sharing the oid is
                    // updated and the list is notified once per match.
                    notifyDataSetChanged();
                }
            }
        }
    }

    private View inflateEmptyView(final ViewGroup parent) {
        View emptyView = null;
        if ((parent != null) && (parent.getContext() != null)) {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            // The message is shown only for a model that has loaded and has no posts; while
            // loading, or with posts present, this row is a blank placeholder.
            if (!getModel().isEmpty() || !getModel().isLoaded()) {
                emptyView = inflater.inflate(R.layout.row_null, parent, false);
            } else {
                emptyView = inflater.inflate(R.layout.one_message_empty_list_view, parent, false);
                final EmptyListViewHolder emptyHolder = new EmptyListViewHolder(emptyView);

                final Drawable emptyDrawable = context.getResources().getDrawable(com.pelnenix.bearing.R.drawable.icon_activity_feed);
                emptyHolder.setIconDrawable(emptyDrawable);

                final View empty = emptyView.findViewById(android.R.id.empty);
                // Fills the space under the padding row, e.g. a parent measured at 1200 px with a
                // 300 px padding row gives a 900 px minimum height.
                empty.setMinimumHeight(parent.getMeasuredHeight() - sliderHeight);

                if (context != null) {
                    // With sharing disabled the button opens the notifications screen; with
                    // sharing enabled it hands the click to the registered
                    // EmptyStateActionListener.
                    if (SocialSharingHandler.isSharingDisabled()) {
                        // ***************************************  Sharing disabled  ***************************************
                        emptyHolder.setTitleText(context.getString(com.pelnenix.bearing.R.string.activity_feed_disabled_empty_title));
                        emptyHolder.setDescriptionText(context.getString(com.pelnenix.bearing.R.string.activity_feed_disabled_empty_description));
                        emptyHolder.setActionButtonText(context.getString(com.pelnenix.bearing.R.string.activity_feed_disabled_empty_action_button));
                        emptyHolder.setActionButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Go to the notifications page.
                                final IntentBuilder intentBuilder = new IntentBuilder();
                                final Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getContext(), "nx://notifications");
                                final Bundle bundle = new Bundle();
                                // The notifications screen reads this tab index from the bundle
                                // stored under "com.pelnenix.extraData".
                                bundle.putInt("tab_position", 2);
                                intent.putExtra("com.pelnenix.extraData", bundle);
                                getContext().startActivity(intent);
                            }
                        });
                    } else {
                        // ***************************************  Sharing enabled  ***************************************
                        emptyHolder.setTitleText(context.getString(com.pelnenix.bearing.R.string.activity_feed_enabled_empty_title));
                        emptyHolder.setDescriptionText(context.getString(com.pelnenix.bearing.R.string.activity_feed_enabled_empty_description));
                        emptyHolder.setActionButtonText(context.getString(com.pelnenix.bearing.R.string.activity_feed_enabled_empty_action_button));
                        emptyHolder.setActionButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Nothing happens when no listener was set or it has been
                                // collected.
                                if (emptyStateActionListener != null && emptyStateActionListener.get() != null) {
                                    emptyStateActionListener.get().onEmptyStateButtonClick();
                                }
                            }
                        });
                    }
                }
            }
        }

        return emptyView;
    }

    public void setContext(final Context context) {
        // Wraps even a null context, so getContext simply returns null in that case.
        this.contextRef = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return (this.contextRef != null) ? this.contextRef.get() : null;
    }

    public ABaseListViewFragment getDelegate() {
        return delegate == null ? null : delegate.get();
    }

    @Override
    public void modelDidCancelLoad(final IModel model) {
        if (DEBUG) {
            CCLogger.log(TAG, "modelDidCancelLoad ", String.format("model = %s, state = %s", model.getClass().getSimpleName(), (model instanceof Model) ? ((Model) model).getState() : "unknown"));
        }

        // Cancelling may leave the model in a different state, so the rows are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void modelDidStartLoad(final IModel model) {
        if (DEBUG) {
            // Only logs; rows are refreshed once the load finishes, fails or is cancelled.
            CCLogger.log(TAG, "modelDidStartLoad ", String.format("model = %s, state = %s", model.getClass().getSimpleName(), (model instanceof Model) ? ((Model) model).getState() : "unknown"));
        }
    }

    @Override
    public void modelDidFinishLoad(final IModel model) {
        if (DEBUG) {
            CCLogger.log(TAG, "modelDidFinishLoad ", String.format("model = %s, state = %s", model.getClass().getSimpleName(), (model instanceof Model) ? ((Model) model).getState() : "unknown"));
        }

        // Force redisplay
        notifyDataSetChanged();

        // The no-data resource is requested only for Model instances that end up empty, and only
        // while a delegate fragment is still reachable.
        if (model != null && model instanceof Model) {
            if (model.isEmpty()) {
                if (getDelegate() != null) {
                    getDelegate().setNoDataResourceForModel(model);
                }
            }
        }

    }

    @Override
    public void modelDidFailLoadWithError(final IModel model, final String errorString) {
        // Logged as a warning regardless of the DEBUG flag, unlike the other callbacks.
        CCLogger.warn(TAG, "modelDidFailLoadWithError ", String.format("model = %s, state = %s, error = %s", model.getClass().getSimpleName(), (model instanceof Model) ? ((Model) model).getState() : "unknown", errorString));

        // A failed load that leaves nothing to show gets the same no-data treatment as an empty
        // finished load, before the list is redrawn.
        if (model instanceof Model) {
            if (model.isEmpty()) {
                if (getDelegate() != null) {
                    getDelegate().setNoDataResourceForModel(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void modelDidChange(final IModel model) {
        if (DEBUG) {
            CCLogger.log(TAG, "modelDidChange ", String.format("model = %s, state = %s", model.getClass().getSimpleName(), (model instanceof Model) ? ((Model) model).getState() : "unknown"));
        }
        // Rather than redrawing directly, a change starts a fresh load of the first page, without
        // more, on the model that reported it.
        model.loadWithMore(false);
    }
}
