package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.widget.GuideActivity;

/**
 * Turns URLs into intents: nx:// URLs open in GuideActivity, web URLs in a viewer.
 */
public class IntentBuilder {

    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.setData(Uri.parse(nxUrl));
        return intent;
    }

    public Intent buildIntentFromUrl(Context context, String url) throws NullIntentException {
        // Null or empty input throws the checked NullIntentException instead of returning null.
        if (TextUtils.isEmpty(url)) {
            throw new NullIntentException("no url");
        }
        if (url.startsWith("nx://")) {
            return buildBaseActivityIntentFromNxUrl(context, url);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
