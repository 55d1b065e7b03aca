package com.lanrera.zxbook.common.share;

/**
 * What is shared to a platform: title, text, image and the link it opens.
 */
public class ShareInfo {
    public final SharePlatform platform;
    public String title;
    public String text;
    public String imgUrl;
    public String titleUrl;

    public ShareInfo(SharePlatform platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }
}
