package com.lanrera.zxbook.common.share;

/**
 * Share info a web page hands over as JSON (fields by these names).
 */
public class ShareInfoH5 {
    public String id;
    public String pageType;
    public String title;
    public String text;
    public String titleUrl;
    public String imgUrl;
    public String mark;
}
