// Stand-in for the Weibo share SDK's WebpageObject: a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
