package com.pelnenix.bearing.client.model;

/**
 * An image to show full screen: its type (e.g. "IMAGE_USER"), its path below the event and its URL.
 */
public class Asset {
    private String assetType;
    private String assetPath;
    private String assetUrl;

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }
}
