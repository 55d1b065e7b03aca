package com.lanrera.zxbook.common.share;

/**
 * What one share carries to its platform; the mark comes back to the page with the result.
 */
public class ShareInfo {
    private final SharePlatform platform;
    private String title;
    private String text;
    private String titleUrl;
    private String imgUrl;
    private String mark;

    public ShareInfo(SharePlatform platform) {
        this.platform = platform;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    @Override
    public String toString() {
        return "ShareInfo{platform=" + platform + ", title=" + title + ", text=" + text + ", titleUrl=" + titleUrl
                + ", imgUrl=" + imgUrl + ", mark=" + mark + "}";
    }
}
