/*
 * Shows assets full screen, one at a time, in a dialog whose image view steps through the list of
 * added assets on each tap. show starts at the given asset, and load puts an asset's image into
 * the view.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: shows an asset's image; a tap shows the next added asset, or closes after the
 * last one.
 */
public class FullScreenImageLoader {
    private final Context context;
    private final List<Asset> assets = new ArrayList<Asset>();

    public FullScreenImageLoader(Context context) {
        this.context = context;
    }

    public void addAsset(Asset asset) {
        assets.add(asset);
    }

    public void show(Asset asset) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A one-element array, so the click listener can change the index; indexOf gives -1 for an
        // asset that was not added.
        final int[] shown = {assets.indexOf(asset)};
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown[0]++;
                // With assets A, B, C and show(B), taps show C and then close. An asset not in the
                // list closes on the first tap, as its index becomes 0.
                if (shown[0] > 0 && shown[0] < assets.size()) {
                    load(image, assets.get(shown[0]));
                } else {
                    dialog.dismiss();
                }
            }
        });
        load(image, asset);
        dialog.setContentView(image);
        dialog.show();
    }

    private void load(ImageView image, Asset asset) {
        image.setContentDescription(asset.getAssetPath());
        // Glide fetches the asset's URL and sets the image once loaded; the path is only used as
        // the content description.
        Glide.with(context).load(asset.getAssetUrl()).into(image);
    }
}
