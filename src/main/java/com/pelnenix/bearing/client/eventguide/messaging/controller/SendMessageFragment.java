/*
 * Shows a message box for the channel passed in the arguments and sends the typed text to the hub
 * as a message of that channel. The Send button stays disabled if either blocking flag is set. It
 * is also disabled while a send is pending and enabled again when the request finishes either way.
 * On success the returned channel JSON is stored with MessagingSubscriptions, so it can be found
 * by name later; on failure only the status text changes.
 */
package com.pelnenix.bearing.client.eventguide.messaging.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

import org.json.JSONException;
import org.json.JSONObject;

import mobile.appEKxEtzhXgl.R;

/**
 * Writes a message to the other user of a channel. The arguments hold the Bundle "com.pelnenix.extraData" with
 * "messaging_channel", "messaging_user", "messaging_blocked" and "messaging_blocking"; a blocked channel
 * cannot be written to. A sent message subscribes the user to the channel that the hub returns.
 */
public class SendMessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle channel = getArguments().getBundle("com.pelnenix.extraData");
        View view = inflater.inflate(R.layout.fragment_send_message, container, false);
        final EditText text = (EditText) view.findViewById(R.id.send_message_text);
        final TextView status = (TextView) view.findViewById(R.id.send_message_status);
        final View send = view.findViewById(R.id.send_message_button);
        // Either flag being set blocks writing and shows the blocked status.
        boolean blocked = channel.getBoolean("messaging_blocked") || channel.getBoolean("messaging_blocking");
        if (blocked) {
            status.setText(R.string.send_message_blocked);
        }
        send.setEnabled(!blocked);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is ignored; the trimmed text is what gets
                // sent.
                if (text.getText().toString().trim().isEmpty()) {
                    return;
                }
                // Disabled until the request ends, so a second tap cannot send the same message
                // twice.
                send.setEnabled(false);
                send(channel, text.getText().toString().trim(), new HttpClientResultCallback() {
                    @Override
                    public void didFinishRequest(int statusCode, HttpHeaders headers, Object body) {
                        // Only a JSONObject response is stored as a subscription; otherwise the
                        // message is still reported as sent.
                        if (body instanceof JSONObject) {
                            new MessagingSubscriptions().subscribe(new MessagingChannel((JSONObject) body));
                        }
                        text.setText("");
                        status.setText(R.string.send_message_sent);
                        send.setEnabled(true);
                    }

                    @Override
                    public void didFinishWithError(HubError error) {
                        status.setText(R.string.send_message_failed);
                        send.setEnabled(true);
                    }
                });
            }
        });
        return view;
    }

    private void send(Bundle channel, String message, HttpClientResultCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // to comes from the messaging_user argument, and text is the trimmed message.
            body.put("to", channel.getString("messaging_user"));
            body.put("text", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Appends the channel name and "messages" to the MESSAGING_CHANNELS base, with the access
        // token as a query parameter.
        CompassUriBuilder url = new CompassUriBuilder(CompassUriBuilder.UrlType.MESSAGING_CHANNELS)
                .appendPath(channel.getString("messaging_channel"))
                .appendPath("messages")
                .appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        new CompassHubHandler().doCreate(url.toString(), body, callback);
    }
}
