// Stand-in for the Weibo share SDK's BaseResponse: the result of a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
