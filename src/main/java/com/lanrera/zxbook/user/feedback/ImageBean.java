package com.lanrera.zxbook.user.feedback;

/**
 * An image of the feedback form; an empty url is the "add" slot.
 */
public class ImageBean {
    public String url;

    public ImageBean() {
    }

    public ImageBean(String url) {
        this.url = url;
    }
}
