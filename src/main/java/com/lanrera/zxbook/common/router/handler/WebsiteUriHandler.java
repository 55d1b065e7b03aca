/*
 * Handles the /website link by opening a web page in one of two views. A full-screen view gets
 * only the URL. The standard view also gets a title, an optional menu entry and a refresh switch.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.RouteHandler;

public class WebsiteUriHandler implements RouteHandler {

    @Override
    public void handle(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        String title = uri.getQueryParameter("title");
        // The full view is chosen only when full_webview equals "true" in any letter case, and
        // that branch drops title and the menu parameters.
        boolean fullWebView = Boolean.TRUE.toString().equalsIgnoreCase(uri.getQueryParameter("full_webview"));
        if (fullWebView) {
            FullWebViewActivity.start(context, url);
        } else {
            String menuText = uri.getQueryParameter("menuText");
            String menuLinkUrl = uri.getQueryParameter("menuLinkUrl");
            // Refresh is on unless enableRefresh is "false" (any case), so leaving the parameter
            // out keeps it enabled.
            boolean enableRefresh = !Boolean.FALSE.toString().equalsIgnoreCase(uri.getQueryParameter("enableRefresh"));
            WebViewActivity.startWithMenu(context, url, title, menuText, menuLinkUrl, enableRefresh);
        }
    }

    @Override
    public String getPath() {
        return "/website";
    }
}
