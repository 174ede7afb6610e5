/*
 * Carries what a new post shares. build sets the entity's table, oid and share type, and for a
 * photo share the image path and thumbnail are set afterwards. The share type stays settable, so
 * the kind of share can change after build. Fields left unset stay null.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.graphics.Bitmap;
import android.net.Uri;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * What a post shares: a text post about an entity (table and oid, both optional) or a photo with its
 * thumbnail.
 */
public class SharedItem {
    private String tableName;
    private String oid;
    private CompassItem.ShareType shareType;
    private Uri imagePath;
    private Bitmap imageThumbnail;

    /**
     * Either name may be null, and the image fields start null.
     */
    public static SharedItem build(String tableName, String oid, CompassItem.ShareType shareType) {
        SharedItem item = new SharedItem();
        item.tableName = tableName;
        item.oid = oid;
        item.shareType = shareType;
        return item;
    }

    public String getTableName() {
        return tableName;
    }

    public String getOid() {
        return oid;
    }

    public CompassItem.ShareType getShareType() {
        return shareType;
    }

    public void setShareType(CompassItem.ShareType shareType) {
        this.shareType = shareType;
    }

    public Uri getImagePath() {
        return imagePath;
    }

    public void setImagePath(Uri imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(Bitmap imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }
}
