/*
 * Handles the /website_callback link by forwarding the numeric type parameter as an event to the
 * shared CallbackManager.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.hybrid.event.CallbackManager;

public class WebsiteCallbackUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        int type = StringUtil.parseInt(uri.getQueryParameter("type"), -1);
        // -1 marks a missing or non-numeric type, so no event is sent. Otherwise, for example,
        // type=2 calls onEvent(2, "", "").
        if(type != -1) {
            CallbackManager.getInstance().onEvent(type, "", "");
        }
    }

    @Override
    public String getPath() {
        return "/website_callback";
    }
}
