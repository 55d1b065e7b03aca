// Stand-in for the Weibo share SDK's BaseMediaObject: the common fields of shared content.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap thumb) {
        thumbImage = thumb;
    }
}
