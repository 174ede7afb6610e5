package com.pelnenix.bearing.client.navigation.access;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;

import mobile.appEKxEtzhXgl.R;

/**
 * Headless fragment that sends a user who is not signed in to the login screen before an action that needs it.
 */
public class AccessHandler extends Fragment {

    /**
     * @return true when the user is not signed in and was sent to the login screen
     */
    public boolean redirectToLoginPage(boolean showReason, String reasonKey, String destinationUrl, Bundle args) {
        // A signed-in user gets false, and no activity is started.
        if (AuthenticationHelper.isAuthenticated()) {
            return false;
        }
        StringBuilder url = new StringBuilder("nx://login");
        if (reasonKey != null || destinationUrl != null) {
            android.net.Uri.Builder builder = new android.net.Uri.Builder();
            if (showReason && reasonKey != null) {
                builder.appendQueryParameter("reason", reasonKey);
            }
            if (destinationUrl != null) {
                builder.appendQueryParameter("destination", destinationUrl);
            }
            url.append(builder.build().toString());
        }
        android.content.Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url.toString());
        if (args != null) {
            // Copies args onto the intent as extras, next to the login URL.
            intent.putExtras(args);
        }
        startActivity(intent);
        return true;
    }

    public NavigationAccessController.AuthenticationAction handleAccess(SyncableAction action, Object item, String nxUrl, Bundle args) {
        if (redirectToLoginPage(true, action.name(), nxUrl, args)) {
            return NavigationAccessController.AuthenticationAction.REDIRECT_TO_LOGIN;
        }
        return NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    public void showIWasInvitedOrRequestAccessDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_only_dialog_title)
                .setMessage(R.string.invite_only_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
