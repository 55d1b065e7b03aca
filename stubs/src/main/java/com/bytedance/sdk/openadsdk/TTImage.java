package com.bytedance.sdk.openadsdk;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) { this.imageUrl = imageUrl; }
    public boolean isValid() { return imageUrl != null && !imageUrl.isEmpty(); }
    public String getImageUrl() { return imageUrl; }
}
