/*
 * Backs a list of ShareComment items that draws two kinds of rows: comment rows, reused through a
 * ShareCommentViewHolder kept in each view's tag, and a "view previous" marker row. The marker is
 * a single shared ShareComment of type view_previous, which showViewPrevious inserts at the top
 * and clearViewPrevious takes out. Callers grow the list with prependComments and addComments, and
 * each method that changes the list calls notifyDataSetChanged so the list redraws.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.socialsharing.ShareCommentViewHolder;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Shared by every adapter instance and created on first use by getViewPreviousItem.
     */
    private static ShareComment viewPreviousItem;

    private ArrayList<ShareComment> comments = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep its Context alive; get() may return null once the
     * Context is collected, and that null is then passed to new view holders.
     */
    private WeakReference<Context> context;

    public CommentListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = new WeakReference<>(context);
    }

    public static ShareComment getViewPreviousItem() {
        // If parsing throws, the field stays null, null is returned, and the next call tries
        // again.
        if (viewPreviousItem == null) {
            try {
                JSONObject jsonObj = JSONObjectInstrumentation.init("{\"type\":\"view_previous\"}");
                viewPreviousItem = new ShareComment(jsonObj);
            } catch (JSONException e) {
            }
        }
        return viewPreviousItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // VIEW_PREVIOUS reaches its own case even though it is written last; COMMENT and UNKNOWN
        // both take the default branch and are drawn as comment rows.
        switch (getItemType(position)) {

            default:
                ShareCommentViewHolder vh = null;
                ShareComment shareComment = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.social_post_item, parent, false);
                    shareComment = (ShareComment) getItem(position);
                    vh = new ShareCommentViewHolder(context.get(), convertView, shareComment);
                } else {
                    // A recycled view can come from a marker row, which is never given a tag, so
                    // its holder is null.
                    vh = (ShareCommentViewHolder) convertView.getTag();
                    // If the recycled view has no view holder, inflate a new one
                    if (vh == null) {
                        convertView = inflater.inflate(R.layout.social_post_item, parent, false);
                        shareComment = (ShareComment) getItem(position);
                        vh = new ShareCommentViewHolder(context.get(), convertView, shareComment);
                    }
                    vh.setShareComment((ShareComment) getItem(position));
                }
                convertView.setTag(vh);
                vh.bindWidgets();
                break;

            case VIEW_PREVIOUS:
                // Marker rows are inflated fresh every time and never reuse convertView.
                convertView = inflater.inflate(R.layout.social_post_view_previous, parent, false);
                break;
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it is only as stable as ShareComment.hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    /**
     * Removes earlier marker rows first, then puts the shared marker at index 0; together with
     * clearViewPrevious, this notifies observers twice.
     */
    public void showViewPrevious() {
        clearViewPrevious();
        ShareComment vpc = getViewPreviousItem();
        comments.add(0, vpc);
        notifyDataSetChanged();
    }

    public synchronized void clearViewPrevious() {
        for (int i = 0; i < comments.size(); i++) {
            if ("view_previous".equals(comments.get(i).getType())) {
                comments.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public ItemType getItemType(int position) {
        ShareComment sc = (ShareComment) getItem(position);
        ItemType it = ItemType.UNKNOWN;
        // Any type other than share_comments or view_previous gives UNKNOWN, which getView draws
        // as a comment row.
        if ("share_comments".equals(sc.getType())) {
            it = ItemType.COMMENT;
        } else if ("view_previous".equals(sc.getType())) {
            it = ItemType.VIEW_PREVIOUS;
        }
        return it;
    }

    public synchronized void prependComments(ArrayList<ShareComment> newComments) {
        // The caller's list is extended and becomes the adapter's backing list, so later changes
        // the caller makes to it show up here. Example: current [c, d] and new [a, b] give [a, b,
        // c, d].
        newComments.addAll(comments); // O(n)
        comments = newComments;
        notifyDataSetChanged();
    }

    public synchronized void addComments(List<ShareComment> newComments) {
        // Appends after the current items and keeps their order.
        comments.addAll(newComments);
        notifyDataSetChanged();
    }

    public enum ItemType {
        COMMENT,
        VIEW_PREVIOUS,
        UNKNOWN;
    }
}
