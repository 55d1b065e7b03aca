/*
 * Handles the /featured link by opening the main screen on the tab given by the pageId query
 * parameter.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class FeaturedUriHandler implements RouteHandler {

    @Override
    public String getPath() {
        return "/featured";
    }

    @Override
    public void handle(Context context, Uri uri) {
        // pageId is parsed as an int with fallback 0 and passed on as the tab id.
        MainActivity.startWithTabId(context, StringUtil.parseInt(uri.getQueryParameter("pageId"), 0));
    }
}
