/*
 * Builds a post dialog from a shared item and sends the typed text to the selected event's social
 * feed. shareWithSocialNetwork copies the item into the fragment arguments. onCreateDialog reads
 * them for the thumbnail, and post reads them for the target and the photo when Post is pressed.
 * post builds the JSON body, asks CompassHubHandler to create it under the feed's posts path, and
 * forwards the request's callbacks to the delegate set beforehand. A timeout of a photo post is
 * turned into IMAGE_UPLOAD_TIMEOUT, and the listener is told of the post once the request has been
 * handed over.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts to the selected event's activity feed: a text field (and the photo's thumbnail for a photo post);
 * "Post" sends the text, the shared entity and the photo to the hub. The result delegate hears the request;
 * a timeout of a photo post reaches it as IMAGE_UPLOAD_TIMEOUT.
 */
public class SocialSharingDialog extends DialogFragment {
    private static final String TAG = SocialSharingDialog.class.getSimpleName();
    private HttpClientResultCallback resultDelegate;
    private SocialSharingListener listener;

    /**
     * Stores the share data as arguments, so that onCreateDialog and post read it from
     * getArguments. The photo flag is true only for ShareType.PHOTO items, and the listener is
     * kept in a field rather than in the Bundle.
     */
    public static SocialSharingDialog shareWithSocialNetwork(SharedItem item, SocialSharingListener listener) {
        SocialSharingDialog dialog = new SocialSharingDialog();
        Bundle args = new Bundle();
        args.putBoolean("photo", item.getShareType() == CompassItem.ShareType.PHOTO);
        args.putString("table_name", item.getTableName());
        args.putString("oid", item.getOid());
        args.putParcelable("image_path", item.getImagePath());
        args.putParcelable("image_thumbnail", item.getImageThumbnail());
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Must be set before Post is pressed: post copies the current delegate into its callback, so a
     * later change does not reach a request already sent.
     */
    public void setHttpClientResultDelegate(HttpClientResultCallback delegate) {
        resultDelegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only a photo item has a thumbnail to show; without one the layout holds just the text
        // field.
        Bitmap thumbnail = getArguments().getParcelable("image_thumbnail");
        if (thumbnail != null) {
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(thumbnail);
            layout.addView(image);
        }
        final EditText text = new EditText(getActivity());
        // Giving the field an id lets Android save and restore the typed text when the dialog's
        // view hierarchy is recreated.
        text.setId(android.R.id.edit);
        text.setHint(com.pelnenix.bearing.R.string.social_sharing_hint);
        layout.addView(text);
        return new AlertDialog.Builder(getActivity()).setTitle(com.pelnenix.bearing.R.string.social_sharing_title)
                .setView(layout)
                .setPositiveButton(com.pelnenix.bearing.R.string.social_sharing_post, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent as typed, with no trimming or empty check; the dialog
                        // closes on this click.
                        post(text.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    private void post(String content) {
        Bundle args = getArguments();
        final boolean photo = args.getBoolean("photo");
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", AuthenticationHelper.getLocalAccessToken());
            body.put("content", content);
            // The target object is added only when the item has an oid, pairing its table name as
            // object_type with that oid.
            if (args.getString("oid") != null) {
                body.put("target", new JSONObject().put("object_type", args.getString("table_name")).put("oid", args.getString("oid")));
            }
            Uri imagePath = args.getParcelable("image_path");
            // The image is sent only for photo posts that have a path; NO_WRAP yields one unbroken
            // Base64 line.
            if (photo && imagePath != null) {
                body.put("image", Base64.encodeToString(read(new File(imagePath.getPath())), Base64.NO_WRAP));
            }
        } catch (JSONException | IOException e) {
            CCLogger.error(TAG, "post", "Unable to build the post", e);
            return;
        }
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED);
        builder.appendPath(Event.getSelectedEventOid());
        builder.appendPath("posts");
        // Captured now, so the request reports to the delegate that was set when Post was pressed.
        final HttpClientResultCallback delegate = resultDelegate;
        new CompassHubHandler().doCreate(builder.toString(), body, new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
                if (delegate != null) {
                    delegate.didStartRequest();
                }
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders responseHeaders, Object responseBody) {
                if (delegate != null) {
                    delegate.didFinishRequest(statusCode, responseHeaders, responseBody);
                }
            }

            @Override
            public void didFinishWithError(HubError error) {
                // Only photo posts get the upload-specific timeout code; the message of the
                // original error is kept.
                if (photo && error.getStatusCode() == HubError.StatusCode.TIMEOUT) {
                    error = new HubError(HubError.StatusCode.IMAGE_UPLOAD_TIMEOUT, error.getMessage());
                }
                if (delegate != null) {
                    delegate.didFinishWithError(error);
                }
            }
        });
        // Runs without waiting for any callback, so it does not depend on whether the request
        // succeeds.
        if (listener != null) {
            listener.onSharePosted();
        }
    }

    private static byte[] read(File file) throws IOException {
        // The buffer is sized from the file's length at the time of the call.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int done = 0;
            int count;
            // Reads until the buffer is full or read returns no more bytes, since one read call
            // may fill only part of the buffer.
            while (done < bytes.length && (count = in.read(bytes, done, bytes.length - done)) > 0) {
                done += count;
            }
        } finally {
            // Closed in finally, so the stream is released even if a read throws.
            in.close();
        }
        return bytes;
    }
}
