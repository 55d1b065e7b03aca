// Stand-in for the Weibo share SDK's BaseRequest.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
