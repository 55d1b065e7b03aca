package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

/**
 * /privacy opens the privacy policy page, the one the agreement dialog links to.
 */
public class PrivacyUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/privacy";
    }

    @Override
    public void handle(Context context, Uri uri) {
        WebViewActivity.startWithTitle(context, "https://res.reader.example/h5/protocol_policy.html?____scheme____=reader", "隐私政策");
    }
}
